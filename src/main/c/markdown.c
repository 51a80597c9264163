/*
 * The native library "markdown" of nu.bi.binumarkdown.BinuMarkdown. cmark-gfm (with its table,
 * strikethrough and autolink extensions) parses the markdown; this file turns its tree into
 * MarkdownElement objects, with the type codes of MarkdownElement.Type, and resolves URLs.
 */
#include <jni.h>
#include <ctype.h>
#include <stdlib.h>
#include <string.h>
#include <cmark-gfm.h>
#include <cmark-gfm-core-extensions.h>

/* MarkdownElement.Type codes */
enum {
    AUTOLINK = 0x00, CODE_SPAN, DOUBLE_EMPHASIS, EMPHASIS, IMAGE, LINEBREAK, LINK, RAW_HTML_TAG,
    TRIPLE_EMPHASIS, TEXT, STRIKETHROUGH,
    BLOCK_CODE = 0x40, BLOCK_QUOTE, BLOCK_HTML, HEADER, HRULE, LIST, LIST_ITEM, PARAGRAPH, TABLE,
    TABLE_CELL, TABLE_ROW
};

typedef struct {
    JNIEnv *env;
    jclass cls, strCls;
    jmethodID init, setParent, setChldn, addAttr, strInit, getBytes;
    jstring utf8;
    const char *base;
} Ctx;

/* Java strings go through UTF-8 bytes both ways, so characters outside the BMP survive. */
static jstring jstr(Ctx *c, const char *s) {
    JNIEnv *env = c->env;
    jsize n = (jsize) strlen(s);
    jbyteArray b = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
    jstring r = (*env)->NewObject(env, c->strCls, c->strInit, b, c->utf8);
    (*env)->DeleteLocalRef(env, b);
    return r;
}

static char *cstr(Ctx *c, jstring s) {
    JNIEnv *env = c->env;
    jbyteArray b = (*env)->CallObjectMethod(env, s, c->getBytes, c->utf8);
    jsize n = (*env)->GetArrayLength(env, b);
    char *r = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) r);
    r[n] = 0;
    (*env)->DeleteLocalRef(env, b);
    return r;
}

static void ctx_init(Ctx *c, JNIEnv *env) {
    c->env = env;
    c->cls = (*env)->FindClass(env, "nu/bi/binumarkdown/MarkdownElement");
    c->init = (*env)->GetMethodID(env, c->cls, "<init>", "(Ljava/lang/String;I)V");
    c->setParent = (*env)->GetMethodID(env, c->cls, "setParent", "(Lnu/bi/binumarkdown/MarkdownElement;)V");
    c->setChldn = (*env)->GetMethodID(env, c->cls, "setChldn", "([Lnu/bi/binumarkdown/MarkdownElement;)V");
    c->addAttr = (*env)->GetMethodID(env, c->cls, "addAttr", "(Ljava/lang/String;Ljava/lang/String;)V");
    c->strCls = (*env)->FindClass(env, "java/lang/String");
    c->strInit = (*env)->GetMethodID(env, c->strCls, "<init>", "([BLjava/lang/String;)V");
    c->getBytes = (*env)->GetMethodID(env, c->strCls, "getBytes", "(Ljava/lang/String;)[B");
    c->utf8 = (*env)->NewStringUTF(env, "UTF-8");
    c->base = NULL;
}

/* Length of the scheme with its ':' that s starts with, or 0. */
static size_t scheme_len(const char *s) {
    size_t i = 0;
    if (!isalpha((unsigned char) s[0])) return 0;
    while (isalnum((unsigned char) s[i]) || s[i] == '+' || s[i] == '-' || s[i] == '.') i++;
    return s[i] == ':' ? i + 1 : 0;
}

/* RFC 3986 5.2.4: copies the path [in, end) to out without its "." and ".." segments. */
static char *remove_dots(const char *in, const char *end, char *out) {
    char *o = out;
    while (in < end) {
        size_t n = end - in;
        if (n >= 3 && !memcmp(in, "../", 3)) in += 3;
        else if (n >= 2 && !memcmp(in, "./", 2)) in += 2;
        else if (n >= 3 && !memcmp(in, "/./", 3)) in += 2;
        else if (n == 2 && !memcmp(in, "/.", 2)) { in += 2; *o++ = '/'; }
        else if ((n >= 4 && !memcmp(in, "/../", 4)) || (n == 3 && !memcmp(in, "/..", 3))) {
            while (o > out && *--o != '/');
            if (n == 3) *o++ = '/';
            in += 3;
        }
        else if ((n == 1 && *in == '.') || (n == 2 && !memcmp(in, "..", 2))) in = end;
        else {
            do *o++ = *in++; while (in < end && *in != '/');
        }
    }
    return o;
}

/* RFC 3986 5.2.2: rel resolved against base; the caller frees the result. */
static char *resolve(const char *rel, const char *base) {
    if (!base || !*base || scheme_len(rel)) return strdup(rel);
    size_t sl = scheme_len(base);
    const char *path = base + sl;
    if (path[0] == '/' && path[1] == '/') path += 2 + strcspn(path + 2, "/?#");
    const char *pend = path + strcspn(path, "?#"), *qend = path + strcspn(path, "#");
    char *out = malloc(strlen(base) + strlen(rel) + 2), *o = out;
    int net = rel[0] == '/' && rel[1] == '/';
    if (net) {
        /* a network-path reference keeps only the base's scheme */
        size_t al = 2 + strcspn(rel + 2, "/?#");
        memcpy(o, base, sl);
        memcpy(o + sl, rel, al);
        o += sl + al;
        rel += al;
    } else {
        memcpy(o, base, path - base);
        o += path - base;
    }
    if (net || rel[0] == '/') {
        o = remove_dots(rel, rel + strcspn(rel, "?#"), o);
        rel += strcspn(rel, "?#");
    } else if (rel[0] == '?' || rel[0] == '#' || !rel[0]) {
        const char *keep = rel[0] == '?' ? pend : qend;
        memcpy(o, path, keep - path);
        o += keep - path;
    } else {
        /* merge: the base path up to its last '/', then rel */
        const char *slash = pend;
        while (slash > path && slash[-1] != '/') slash--;
        size_t bl = slash - path, rl = strcspn(rel, "?#");
        char *merged = malloc(bl + rl + 2), *m = merged;
        if (bl == 0 && path > base + sl) *m++ = '/';
        memcpy(m, path, bl);
        memcpy(m + bl, rel, rl);
        o = remove_dots(merged, m + bl + rl, o);
        free(merged);
        rel += rl;
    }
    strcpy(o, rel);
    return out;
}

/* The node's only child if it has that type, else NULL. */
static cmark_node *only_child(cmark_node *n, cmark_node_type t) {
    cmark_node *k = cmark_node_first_child(n);
    return k && !cmark_node_next(k) && cmark_node_get_type(k) == t ? k : NULL;
}

/* Whether a link shows its own URL (<http://a.b>, <a@b.c>, www.a.b or a bare URL). */
static int is_autolink(cmark_node *n) {
    cmark_node *t = only_child(n, CMARK_NODE_TEXT);
    if (!t) return 0;
    const char *url = cmark_node_get_url(n), *lit = cmark_node_get_literal(t);
    size_t ul = strlen(url), ll = strlen(lit);
    return ul >= ll && !strcmp(url + ul - ll, lit) && (ul == ll || scheme_len(url) == ul - ll
            || (ul - ll == 7 && !strncmp(url, "http://", 7)));
}

static int el_type(cmark_node *n) {
    switch (cmark_node_get_type(n)) {
        case CMARK_NODE_BLOCK_QUOTE: return BLOCK_QUOTE;
        case CMARK_NODE_LIST: return LIST;
        case CMARK_NODE_ITEM: return LIST_ITEM;
        case CMARK_NODE_CODE_BLOCK: return BLOCK_CODE;
        case CMARK_NODE_HTML_BLOCK: return BLOCK_HTML;
        case CMARK_NODE_PARAGRAPH: return PARAGRAPH;
        case CMARK_NODE_HEADING: return HEADER;
        case CMARK_NODE_THEMATIC_BREAK: return HRULE;
        case CMARK_NODE_LINEBREAK: return LINEBREAK;
        case CMARK_NODE_CODE: return CODE_SPAN;
        case CMARK_NODE_HTML_INLINE: return RAW_HTML_TAG;
        case CMARK_NODE_EMPH: return only_child(n, CMARK_NODE_STRONG) ? TRIPLE_EMPHASIS : EMPHASIS;
        case CMARK_NODE_STRONG: return only_child(n, CMARK_NODE_EMPH) ? TRIPLE_EMPHASIS : DOUBLE_EMPHASIS;
        case CMARK_NODE_LINK: return is_autolink(n) ? AUTOLINK : LINK;
        case CMARK_NODE_IMAGE: return IMAGE;
        default: break;
    }
    const char *s = cmark_node_get_type_string(n);
    if (!strcmp(s, "strikethrough")) return STRIKETHROUGH;
    if (!strcmp(s, "table")) return TABLE;
    if (!strcmp(s, "table_cell")) return TABLE_CELL;
    if (!strncmp(s, "table_", 6)) return TABLE_ROW; /* table_row and table_header */
    return TEXT; /* text and soft breaks */
}

static jobject element(Ctx *c, const char *text, int type, jobject parent) {
    JNIEnv *env = c->env;
    jstring t = jstr(c, text);
    jobject el = (*env)->NewObject(env, c->cls, c->init, t, type);
    (*env)->DeleteLocalRef(env, t);
    if (parent) (*env)->CallVoidMethod(env, el, c->setParent, parent);
    return el;
}

static void attr(Ctx *c, jobject el, const char *name, const char *value) {
    JNIEnv *env = c->env;
    jstring n = (*env)->NewStringUTF(env, name), v = jstr(c, value);
    (*env)->CallVoidMethod(env, el, c->addAttr, n, v);
    (*env)->DeleteLocalRef(env, n);
    (*env)->DeleteLocalRef(env, v);
}

static jobject build(Ctx *c, cmark_node *n, jobject parent);

/* Puts the elements of src's children into arr from index k on (arr NULL: only counts them).
 * The paragraphs in a tight list's items give their children directly, as cmark's HTML does. */
static int kids(Ctx *c, cmark_node *src, int tight, jobject el, jobjectArray arr, int k) {
    for (cmark_node *n = cmark_node_first_child(src); n; n = cmark_node_next(n)) {
        if (tight && cmark_node_get_type(n) == CMARK_NODE_PARAGRAPH) {
            k = kids(c, n, 0, el, arr, k);
            continue;
        }
        if (arr) {
            jobject e = build(c, n, el);
            (*c->env)->SetObjectArrayElement(c->env, arr, k, e);
            (*c->env)->DeleteLocalRef(c->env, e);
        }
        k++;
    }
    return k;
}

static jobject build(Ctx *c, cmark_node *n, jobject parent) {
    JNIEnv *env = c->env;
    (*env)->PushLocalFrame(env, 16);
    int type = el_type(n);
    cmark_node_type nt = cmark_node_get_type(n);
    const char *lit = nt == CMARK_NODE_SOFTBREAK ? "\n" : cmark_node_get_literal(n);
    int blk = type == BLOCK_CODE || type == BLOCK_HTML;
    jobject el = element(c, lit && !blk ? lit : "", type, parent);
    char buf[12];
    cmark_node *src = n;
    if (type == HEADER) {
        sprintf(buf, "%d", cmark_node_get_heading_level(n));
        attr(c, el, "level", buf);
    } else if (type == LIST) {
        attr(c, el, "flags", cmark_node_get_list_type(n) == CMARK_ORDERED_LIST ? "1" : "0");
    } else if (type == LINK || type == IMAGE || type == AUTOLINK) {
        const char *url = cmark_node_get_url(n);
        char *abs = resolve(url, c->base);
        /* an e-mail autolink shows the bare address, which the view linkifies */
        if (type == AUTOLINK && !strncmp(url, "mailto:", 7)) strcpy(abs, url + 7);
        attr(c, el, "link", abs);
        free(abs);
        if (type != LINK) src = NULL; /* the image's alt text and the autolink's URL are no children */
    } else if (type == TRIPLE_EMPHASIS) {
        src = cmark_node_first_child(n);
    }
    jobjectArray arr = NULL;
    if (blk) {
        /* the code or HTML of a block is one text child, without its last newline */
        char *code = strdup(lit ? lit : "");
        size_t l = strlen(code);
        if (l && code[l - 1] == '\n') code[l - 1] = 0;
        arr = (*env)->NewObjectArray(env, 1, c->cls, NULL);
        (*env)->SetObjectArrayElement(env, arr, 0, element(c, code, TEXT, el));
        free(code);
    } else if (src && cmark_node_first_child(src)) {
        int tight = nt == CMARK_NODE_ITEM && cmark_node_get_list_tight(cmark_node_parent(n));
        arr = (*env)->NewObjectArray(env, kids(c, src, tight, el, NULL, 0), c->cls, NULL);
        kids(c, src, tight, el, arr, 0);
    }
    if (arr) (*env)->CallVoidMethod(env, el, c->setChldn, arr);
    return (*env)->PopLocalFrame(env, el);
}

JNIEXPORT jobjectArray JNICALL
Java_nu_bi_binumarkdown_BinuMarkdown_parseMarkdown(JNIEnv *env, jclass cls, jstring md, jstring baseUrl) {
    Ctx c;
    ctx_init(&c, env);
    char *text = cstr(&c, md), *base = baseUrl ? cstr(&c, baseUrl) : NULL;
    c.base = base;
    cmark_gfm_core_extensions_ensure_registered();
    cmark_parser *p = cmark_parser_new(CMARK_OPT_DEFAULT);
    const char *exts[] = {"table", "strikethrough", "autolink"};
    for (int i = 0; i < 3; i++)
        cmark_parser_attach_syntax_extension(p, cmark_find_syntax_extension(exts[i]));
    cmark_parser_feed(p, text, strlen(text));
    cmark_node *doc = cmark_parser_finish(p);
    jobjectArray arr = (*env)->NewObjectArray(env, kids(&c, doc, 0, NULL, NULL, 0), c.cls, NULL);
    kids(&c, doc, 0, NULL, arr, 0);
    cmark_node_free(doc);
    cmark_parser_free(p);
    free(text);
    free(base);
    return arr;
}

JNIEXPORT jstring JNICALL
Java_nu_bi_binumarkdown_BinuMarkdown_getAbsUrl(JNIEnv *env, jclass cls, jstring relative, jstring base) {
    Ctx c;
    ctx_init(&c, env);
    char *r = cstr(&c, relative), *b = base ? cstr(&c, base) : NULL;
    char *abs = resolve(r, b);
    jstring res = jstr(&c, abs);
    free(abs);
    free(r);
    free(b);
    return res;
}
