package com.component.firebase.listener

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * A/B test service the router hands out (navigation by interface type).
 */
interface IDXABTestProvider : IProvider
