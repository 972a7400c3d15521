/*
 * Adds no members, so all of its behavior comes from the inherited callback activity.
 */
package danmu.xaxige.com.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity{

}
