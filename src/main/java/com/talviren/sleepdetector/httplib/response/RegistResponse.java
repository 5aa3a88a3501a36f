package com.talviren.sleepdetector.httplib.response;

public class RegistResponse extends BaseResponse {
}
