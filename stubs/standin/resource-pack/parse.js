// Link-parsing script placeholder of the stand-in server's resource pack.
function parse(url) { return { url: url }; }
