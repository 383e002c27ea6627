<% application.setAttribute("product", "Widget 2.0"); %><p>Init page included.</p>
