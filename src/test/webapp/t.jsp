<%@taglib prefix="cj" uri="urn:com.cj.init"%><cj:init page="/init.jsp?k=${param.k}" scope="${param.s}" cond="${param.c != 'false'}" flush="${param.f}">BODY</cj:init><%= response.isCommitted() %>
