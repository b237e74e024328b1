package com.mq.mq_manager.model;

/**
 * 升级信息，ParseJson.getUpdateInfo 的解析目标
 */
public class UpdateModel {
}
