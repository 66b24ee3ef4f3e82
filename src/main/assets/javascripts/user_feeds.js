// The signed-in feeds: global type (subscriptions, recommended or watchlater). The site answers
// them only with the web login's cookie; without it the answer is LOGIN_REQUIRED.
function feedVideo(node) {
    return {
        title: textOfClass(node, "title"),
        identifier: attrOf(node, "data-id"),
        channelTitle: textOfClass(node, "channel"),
        channelId: attrOf(node, "data-channel-id"),
        channelThumbnailUrl: attrOf(first(byClass(node, "channel-thumb")), "src"),
        channelThumbnailId: attrOf(node, "data-channel-id"),
        duration: textOfClass(node, "duration"),
        thumbnailUrl: attrOf(first(byClass(node, "thumb")), "src"),
        viewCount: textOfClass(node, "views")
    };
}

function reload() {
    return loadMore("feed/" + type);
}

function loadMore(url) {
    return run(function () {
        return readList(loadPage(url), "feed", "next", feedVideo);
    });
}
