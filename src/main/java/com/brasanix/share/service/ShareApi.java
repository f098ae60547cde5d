package com.brasanix.share.service;

import com.brasanix.share.model.ShareItemModel;

import java.util.List;

/**
 * 微渠道的接口
 */
public interface ShareApi {

	/**
	 * 获取渠道数目
	 * @return 渠道数目
	 */
	int getSize();
	
	/**
	 * 获取wb对象
	 * @param index wb位置
	 * @return wb对象
	 */
	ShareItemModel getItem(int index);
	
	/**
	 * 上传文件
	 * @param userId 用户id
	 * @param filePath 要上传的内容
	 * @param appKey 应用的key
	 * @param baseUrl 基本的url
	 * @return 解析后的上传结果
	 */
	String uploadFile(int userId, String filePath, String appKey, String baseUrl);
	
	/**
	 * 分享到微博
	 * @param userId 用户id
	 * @param content 分享内容
	 * @param imgUrl 图片地址
	 * @param ids 用逗号隔开的id
	 * @param shareUrl 分享的链接
	 * @param appKey 应用的key
	 * @param baseUrl 基本的url
	 * @return 解析后的结果
	 */
	String shareToWeibo(int userId, String content, String imgUrl, String ids, String shareUrl, String appKey, String baseUrl);
	
	/**
	 * 获取微博用户列表
	 * @param userId 用户id
	 * @param appKey 应用的key
	 * @param baseUrl 基本的url
	 * @return 微博列表
	 */
	List getWeiboList(int userId, String appKey, String baseUrl);
	
	/**
	 * 获取wb的用户信息
	 * @param userId 用户id
	 * @param appKey 应用的key
	 * @param baseUrl 基本的url
	 * @param wb 渠道
	 * @param userInfoUrl userInfoUrl
	 * @return wb的用户信息
	 */
	List getWbList(int userId, String appKey, String baseUrl, String wb, String userInfoUrl);
	
	/**
	 * 保存微博列表到本地, 连同当时的语言和国家
	 * @param userId 用户id
	 * @param weiboUsers 微博用户列表的 json 串
	 */
	void saveWeiboList(int userId, String weiboUsers);
	
	/**
	 * 更新标志
	 * @param userId 用户Id
	 * @param mark 开关标志
	 * @param appKey 应用的key
	 * @param baseUrl 基本的url
	 * @return 是否更新成功
	 */
	boolean updateMark(int userId, int mark, String appKey, String baseUrl);
	
	/**
	 * 删除对象
	 * @param index 位置, 从 0 开始
	 */
	void removeItem(int index);
}
