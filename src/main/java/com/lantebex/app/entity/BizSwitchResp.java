package com.lantebex.app.entity;

/** 商户功能开关(会员卡详情) */
public class BizSwitchResp {
}
