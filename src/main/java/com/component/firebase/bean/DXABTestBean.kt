package com.component.firebase.bean

/**
 * One A/B test entry of the test maps (keyed by test name).
 */
class DXABTestBean
