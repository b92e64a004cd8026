package com.component.firebase.bean

/**
 * Global configuration of the Firebase component.
 */
class DXFirebaseConfigBean
