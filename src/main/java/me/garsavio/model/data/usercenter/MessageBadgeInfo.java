package me.garsavio.model.data.usercenter;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 获取用户消息徽章信息
 */
public class MessageBadgeInfo extends JSONableObject{

	/**
	 * 是否有新消息未显示到页面上
	 */
	@JSONDict(key = "have_new_messages")
	public boolean hasNew;
}
