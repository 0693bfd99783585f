/*
 * Update-check response: file ID, latest version name, its description and a client category code.
 */
package com.example.longunion.Model;

public class UpdateInfoResponse extends ResponseBase {

    public long FileInfoID;
    public String versionName;                     //服务器端获取到的最新版本号
    public String versionDescription;          //更新信息
    public int ClientCategory;


}
