/*
 * Lists the stages of adding a device and how each can fail. The stages are router connection,
 * device login, camera pairing and camera login, each with its own error variants, and the list
 * ends in several completed states.
 */
package com.nordaren.core.global;

/**
 * Declaration order fixes each constant's ordinal(), so inserting a constant in the middle shifts
 * the ordinal of every later one.
 */
public enum ApAddStatus {
    AAS_INIT,                 //初始状态
    AAS_RESET,                //复位状态
    AAS_ROUTER_NOT_CONNECTED, //未连接路由
    AAS_ROUTER_AUTH_ERR,
    AAS_ROUTER_PASSWORD_ERR,  //密码错误
    AAS_ROUTER_CONNECTING_ERR,//连接路由器失败
    AAS_ROUTER_DHCP_ERR,      //DHCP失败
    AAS_ROUTER_CONNECTED,     //连接路由器成功
    AAS_DEVICE_LOGIN,
    AAS_DEVICE_LOGIN_USER_ID_ERR,  //登录错误USERID
    AAS_DEVICE_LOGIN_422_423_ERR,
    AAS_DEVICE_LOGIN_427_ERR,
    AAS_CAMERA_PAIR_ADDING,   //设备正在添加
    AAS_CAMERA_PAIR_ADDING_2101_ERR,
    AAS_CAMERA_PAIR_ADDING_2102_ERR,
    AAS_CAMERA_PAIR_ADDING_1200_ERR,
    AAS_CAMERA_PAIR_ADDING_205_ERR,
    AAS_CAMERA_PAIR_ADDING_424_ERR,
    AAS_CAMERA_PAIR_ADDING_ERR,
    AAS_CAMERA_LOGIN,
    AAS_CAMERA_LOGIN_501_ERR,
    AAS_ADDING_COMPLETED_IPC,
    AAS_ADDING_COMPLETED_APP,
    AAS_ADDING_COMPLETED_TIMEOUT, // 添加等待超时
    AAS_ADDING_COMPLETED_BOTH
}
