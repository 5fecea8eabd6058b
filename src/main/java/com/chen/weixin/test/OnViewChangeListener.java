/*
 * Receives the new page index from MyScrollLayout whenever its page changes.
 */
package com.chen.weixin.test;

public interface OnViewChangeListener {
	void OnViewChange(int position);
}
