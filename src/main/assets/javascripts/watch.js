// Watch page: global videoId; further related videos: global loadMoreUrl.
function relatedVideo(node) {
    return {
        identifier: attrOf(node, "data-id"),
        title: textOfClass(node, "title"),
        thumbnailUrl: attrOf(first(byClass(node, "thumb")), "src"),
        duration: textOfClass(node, "duration"),
        public_name: textOfClass(node, "channel"),
        view_count_text: textOfClass(node, "views")
    };
}

function reload() {
    return run(function () {
        var page = loadPage("watch?v=" + encodeURIComponent(videoId));
        var watch = first(findAll(page, function (element) { return attrOf(element, "id") == "watch"; }));
        if (watch === null) {
            throw new Error("No video on the watch page");
        }
        var metadata = {
            title: textOfClass(watch, "title"),
            viewCountText: textOfClass(watch, "views"),
            duration: Number(attrOf(watch, "data-seconds")),
            channelTitle: textOfClass(watch, "channel"),
            description: textOfClass(watch, "description"),
            timeCreatedText: textOfClass(watch, "published"),
            channelId: attrOf(watch, "data-channel-id"),
            channelThumbnailUrl: attrOf(first(byClass(watch, "channel-thumb")), "src"),
            subscriberCountText: textOfClass(watch, "subscribers"),
            likeCount: numberOf(attrOf(watch, "data-likes")),
            dislikeCount: numberOf(attrOf(watch, "data-dislikes")),
            commentCount: numberOf(attrOf(watch, "data-comments"))
        };
        var streams = [];
        var sources = byTag(first(byClass(watch, "player")), "source");
        for (var i = 0; i < sources.length; i++) {
            streams.push({itag: attrOf(sources[i], "data-itag"), type: attrOf(sources[i], "type"), url: attrOf(sources[i], "src")});
        }
        var related = readList(page, "related", "more-related", relatedVideo);
        var feed = {metadata: metadata, relatedVideos: related.feeds, videoUrlInfoList: streams};
        if (related.nextUrl !== undefined) {
            feed.nextUrl = related.nextUrl;
        }
        return {feed: feed};
    });
}

function loadMoreRelatedVideos() {
    return run(function () {
        return readList(loadPage(loadMoreUrl), "related", "more-related", relatedVideo);
    });
}
