package com.allania.lvs.connect.bean;

/**
 * Reply of /app/qr/signin and /app/camApi/scanSignup: {result, code, message, data}; data is an
 * encrypted string.
 */
public class SignInDataBean extends BaseResponseBean<String> {
}
