package com.component.dxfunctionkits

/** The app codes of the component HTTP module (one enum for both modules). */
typealias AppCodeType = com.component.dxhttp.AppCode
