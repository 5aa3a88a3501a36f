package com.talviren.sleepdetector.httplib.response;

/** The answer to a head picture upload: the user, with the picture's new address. */
public class SendHeadImgResponse extends ModifyMsgResponse {
}
