package com.neusoft.snap.partylecture.createpartylecture;

/**
 * 创建党课的返回数据
 */
public class CreatePartyInfo {

}
