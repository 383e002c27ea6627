package com.cj.init;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * <p>Description: 初始化标签 类InitTag。
 * 			该标签用于初始化一些基本数据，如：产品参数.
 *          该标签有四个属性： page、flush、scope、cond，分别为下面的意思：
 *            page - 初始化模块,保存了产品的基本参数.
 *            flush - 是否刷新
 *            scope - 初始化存储类型，
 *                          为application时表明初始化数据为application级数据，
 *                          为session表明初始化数据为session级数据。
 *            cond - 条件，为false时不进行初始化
 *           其中scope,flush,page,cond为可选属性.
 *           该标签不应嵌套使用。
 * </p>
 */
public class InitTag extends BodyTagSupport {

	private String page = null;
	private String flush = "false";
	private String scope = "application";
	private boolean cond = true; //默认该标签的条件始终为true

	//set attribute methods
	public void setCond(boolean cond) {
		this.cond = cond;
	}

	public boolean getCond() {
		return this.cond;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getPage() {
		return this.page;
	}

	public void setFlush(String flush) {
		this.flush = flush;
	}

	public String getFlush() {
		return this.flush;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getScope() {
		return this.scope;
	}

	public int doStartTag() throws JspException {

		//如果我们要初始化session数据却会话不存在，那么直接忽略掉本次调用
		if (!"application".equalsIgnoreCase(scope) && pageContext.getSession() == null)
			return Tag.SKIP_BODY;

//如果条件不满足
		if (!cond || page == null)
			return Tag.SKIP_BODY;

//判断是否需要进行场级初始化
		if ("application".equalsIgnoreCase(scope)) {
// Locking the servlet context lets only one request at a time check the marker and run the
// include. The marker is set before the include, and removed again if the include throws.
synchronized(pageContext.getServletContext()) {
				//如果已进行了场级初始化
				if (pageContext.getAttribute(page, PageContext.APPLICATION_SCOPE) != null) {
					return Tag.SKIP_BODY;
				}
	//为初始化页添加一个属性,说明本次场初始化已进行过
				pageContext.setAttribute(page, page, PageContext.APPLICATION_SCOPE);
				try {
					//调用初始化页
					pageContext.include(page);
					// Only the exact lowercase "true" flushes, while scope is matched ignoring
					// case.
					if ("true".equals(flush)) {
						pageContext.getOut().flush();
					}
				} catch (Exception ex) {
					pageContext.removeAttribute(page, PageContext.APPLICATION_SCOPE);
					throw new JspException(ex);
	 		}
			}
		} else {
			// Any scope other than "application" is stored per session.
			synchronized(pageContext.getSession()) {
				//如果已经进行会话级初始化
				if (pageContext.getAttribute(page, PageContext.SESSION_SCOPE) != null) {
					return Tag.SKIP_BODY;
				}
	//在会话范围内，设置属性
				pageContext.setAttribute(page, page, PageContext.SESSION_SCOPE);
				try {
					//调用初始化页
					pageContext.include(page);
					if ("true".equals(flush)) {
						pageContext.getOut().flush();
					}
				} catch (Exception ex) {
					pageContext.removeAttribute(page, PageContext.SESSION_SCOPE);
					throw new JspException(ex);
	 		}
			}
		}
		// The body is shown only on the request that ran the initialisation.
		return Tag.EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {

		// Containers may reuse tag instances, so attributes return to their defaults after each
		// use.
		dropData();
		return EVAL_PAGE;
	}

	public void release() {
		dropData();
	}

	private void dropData() {
		page = null;
		flush = "false";
		scope = "application";
		cond = true;
	}

}
