// Helpers over the page tree that nativeHtmlToJson gives: element nodes {tag, attrs, children}
// and text strings; and the JSON answer that the app reads: {success, result} or {success, message}.
function parseHtml(html) {
    return JSON.parse(nativeHtmlToJson(html));
}

function isElement(node) {
    return node !== null && typeof node == "object" && node.tag !== undefined;
}

function hasClass(node, name) {
    var classes = node.attrs["class"];
    return classes !== undefined && (" " + classes + " ").indexOf(" " + name + " ") >= 0;
}

function findAll(node, test, found) {
    found = found || [];
    for (var i = 0; node !== null && i < node.children.length; i++) {
        var child = node.children[i];
        if (isElement(child)) {
            if (test(child)) {
                found.push(child);
            }
            findAll(child, test, found);
        }
    }
    return found;
}

function byClass(node, name) {
    return findAll(node, function (element) { return hasClass(element, name); });
}

function byTag(node, tag) {
    return findAll(node, function (element) { return element.tag == tag; });
}

function first(list) {
    return list.length > 0 ? list[0] : null;
}

function textOf(node) {
    if (node === null || node === undefined) {
        return "";
    }
    if (!isElement(node)) {
        return String(node);
    }
    var text = "";
    for (var i = 0; i < node.children.length; i++) {
        text += textOf(node.children[i]);
    }
    return text.replace(/\s+/g, " ").replace(/^ | $/g, "");
}

function textOfClass(node, name) {
    return textOf(first(byClass(node, name)));
}

function attrOf(node, name) {
    return node !== null && node.attrs[name] !== undefined ? node.attrs[name] : null;
}

function numberOf(text) {
    var digits = String(text).replace(/[^0-9]/g, "");
    return digits.length > 0 ? parseInt(digits, 10) : 0;
}

// Runs a step and answers with its result, or with its error's message.
function run(step) {
    try {
        return JSON.stringify({success: true, result: step()});
    } catch (e) {
        return JSON.stringify({success: false, message: String(e.message !== undefined ? e.message : e)});
    }
}
