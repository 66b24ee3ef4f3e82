// Page loading on the native HTTP function. siteRoot, the site's address, is set by the client.
function absoluteUrl(href) {
    return /^https?:/.test(href) ? href : siteRoot + href.replace(/^\//, "");
}

// The page's tree; a page that asks for the web login throws LOGIN_REQUIRED.
function loadPage(url) {
    var response = nativeSendHttpRequest(absoluteUrl(url));
    if (response.status == 401) {
        throw new Error("LOGIN_REQUIRED");
    }
    if (response.status < 200 || response.status >= 300) {
        throw new Error("HTTP " + response.status + " for " + response.url);
    }
    return parseHtml(response.text);
}

// The items of a page's list, and the next page's address when the page links one.
function readList(page, listClass, nextClass, readItem) {
    var feeds = [];
    var items = byClass(first(byClass(page, listClass)), "item");
    for (var i = 0; i < items.length; i++) {
        feeds.push(readItem(items[i]));
    }
    var result = {feeds: feeds};
    var next = first(byClass(page, nextClass));
    if (next !== null) {
        result.nextUrl = absoluteUrl(attrOf(next, "href"));
    }
    return result;
}
