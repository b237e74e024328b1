/*
 * Builds server endpoint URLs as strings by joining one shared, mutable static host with fixed
 * paths and query parameters. Each getter reads the host through get_hosts when called, so after
 * set_hosts every newly built URL uses the new host, while strings built earlier keep the old one.
 */
package com.mq.mq_manager.util;

import android.net.Uri;

public class RInterface {


    private static String _hosts = "http://203.0.113.10" ;


    public static String get_hosts() {
        return _hosts;
    }

    /**
     * Each path begins with a slash, so a host ending in one yields a double slash.
     */
    public static void set_hosts(String _hosts) {
        RInterface._hosts = _hosts;
    }

    public static String getUserRegister() {

        return get_hosts() + "/bcappServ/groupbuy_doAddCompany.action?";

    }

    /**
     * Only phone and password go through Uri.encode; lng and lat are appended as given, so a null
     * one becomes the text null.
     */
    public static String getUserLogin(String phone, String password, String lng , String lat) {

        return get_hosts() + "/bcappServ/groupbuy_doCompanyLogin.action?tel=" + Uri.encode(phone) + "&password=" + Uri.encode(password) + "&longitude=" + lng + "&latitude=" + lat;

    }

    public static String getProductListByComId(String comId ,String pageNo , String pageSize){
        return  get_hosts() +"/bcappServ/groupbuy_getCompanyProdListById.action?comId="+ comId + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
    }

    /**
     * Has no query string, unlike the register URL, which ends in a question mark for parameters
     * to follow.
     */
    public static String getAddProduct(){
        return  get_hosts() + "/bcappServ/groupbuy_doSaveComProd.action";
    }

    public static String getUpdateProduct(){
        return  get_hosts() + "/bcappServ/groupbuy_doUpdComProd.action";
    }

    public static String getUpdateProductState(String proId , String status , String userId){
        return  get_hosts() + "/bcappServ/groupbuy_doUpdComProdStatus.action?prodId="+ proId + "&status=" + status + "&userId=" + userId;
    }

    public static String getVerificationCode(String phone , String code){
        return get_hosts() + "/bcappServ/sms_sendRandCode.action?phone="+ phone +"&randcode="+code+"&smsType=1";

    }
    public static String getShopTypeList(){
        return get_hosts() + "/bcappServ/groupbuy_getTradeTypeList.action";

    }

    public static String getUpdateCheck(String version){
        return get_hosts() + "/bcappServ/apk_doAppVersionUpd.action?version="+version+"&type=2";
    }

    public static String getOrderList(String comId){
        return get_hosts() + "/bcappServ/groupbuy_doGetOrderForCom.action?comId="+ comId ;
    }

}
