/* Stand-in for the Facebook SDK's sharing (see com.facebook.FacebookSdk): what a share dialog posts. */
package com.facebook.share.model;

public abstract class ShareContent {
}
