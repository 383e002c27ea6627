<%@page session="false"%><%@taglib prefix="cj" uri="urn:com.cj.init"%><cj:init page="/init.jsp?k=n" scope="session">BODY</cj:init>
