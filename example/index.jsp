<%@ taglib prefix="cj" uri="urn:com.cj.init" %>
<html><body>
<cj:init page="/init.jsp"><p>This request ran the initialisation.</p></cj:init>
<p>Product: ${applicationScope.product}</p>
</body></html>
