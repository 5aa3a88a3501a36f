package com.talviren.sleepdetector.httplib.response;

public class SendHeadImgResponse extends BaseResponse {
}
