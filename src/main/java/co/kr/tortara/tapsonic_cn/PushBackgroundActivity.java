/*
 * Empty BaseActivity subclass that adds no behaviour of its own.
 */
package co.kr.tortara.tapsonic_cn;

import co.kr.tortara.util.BaseActivity;

public class PushBackgroundActivity extends BaseActivity
{
}
