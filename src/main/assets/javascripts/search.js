// Search: globals query (already URL-encoded), type (0 video, 1 channel, 2 playlist) and the
// optional filters orderby, publishdate and duration.
var searchTypes = ["video", "channel", "playlist"];

function searchItem(node) {
    var item = {
        channelId: attrOf(node, "data-channel-id"),
        channelTitle: textOfClass(node, "channel"),
        channelUsername: attrOf(node, "data-channel-user"),
        thumbnailUrl: attrOf(first(byClass(node, "thumb")), "src")
    };
    if (hasClass(node, "channel")) {
        item.subscriberCount = textOfClass(node, "subscribers");
        item.videoCount = textOfClass(node, "videos");
    } else {
        item.identifier = attrOf(node, "data-id");
        item.title = textOfClass(node, "title");
        if (hasClass(node, "playlist")) {
            item.videoCount = textOfClass(node, "videos");
        } else {
            item.duration = textOfClass(node, "duration");
            item.viewCountText = textOfClass(node, "views");
        }
    }
    return item;
}

function searchUrl() {
    var url = "results?search_query=" + query + "&type=" + searchTypes[Number(type)];
    if (typeof orderby != "undefined") {
        url += "&orderby=" + orderby;
    }
    if (typeof publishdate != "undefined") {
        url += "&publishdate=" + publishdate;
    }
    if (typeof duration != "undefined") {
        url += "&duration=" + duration;
    }
    return url;
}

function reload() {
    return loadMore(searchUrl());
}

function loadMore(url) {
    return run(function () {
        return readList(loadPage(url), "results", "next", searchItem);
    });
}
