/*
 * Stand-in for the QQ open SDK's com.tencent.connect.share.QQShare (the QQ open SDK is not served
 * on Maven Central): the two share kinds the app puts under "req_type".
 */
package com.tencent.connect.share;

public class QQShare {
    /** A link share with title, summary and target URL. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    /** An image-only share from a local file. */
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
}
