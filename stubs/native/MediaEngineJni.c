/* Stand-in for libMediaEngineJni, the native media engine behind com.calvofen.android.media (MediaEngine,
 * MediaStream, AudioTrack, VideoTrack). A plain engine that moves no media: it keeps peers, video sources, sinks and
 * remote streams in memory and calls the Java side back, at once on the calling thread, as the real one would.
 * - A remote description's streams: "m=audio|video" sections carrying "a=msid:<stream label> <track id>";
 *   "a=content:slides" in a section marks its stream as a screen share. Setting it adds the new streams
 *   (onStreamAdded, onScreenStreamAdded), updates a stream whose tracks changed (onStreamUpdated) and removes those
 *   gone. SetPeerDescription returns null when set, else why not.
 * - CreateAnswer: one section per offered one, then one host candidate per section on 127.0.0.1
 *   (onIceCandidateDiscovered), then onIceGatheringComplete. A video section that "a=content:slides" marks sends
 *   only while the screen source runs, with a msid of its own ("<name>-screen"); another video section sends only
 *   while the camera runs ("<name>-video").
 * - Its microphone and each remote audio track carry a steady tone at half scale: local VU 50 of 100 (0 while
 *   muted), 0.5 for a peer with an audio track.
 * - Init refuses a local peer without a name (its msids are made of it).
 * - getSDPVersion: the SDP semantics it speaks. Handles are counters, never pointers. */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX 64
#define LEN 128
#define TRACKS 8
#define SECTIONS 16

typedef struct { int used, turn, lines, local, remote; char id[LEN]; char *sdp; double angle, elevation; } Peer;
typedef struct { jlong id; int screen, n, audio[TRACKS]; char peer[LEN], label[LEN], track[TRACKS][LEN]; } Stream;
typedef struct { jlong id; jobject sink; char peer[LEN], label[LEN]; } Sink;
typedef struct { int audio, slides; char label[LEN], track[LEN]; } Section;

static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static int ready, muted, audio3d, video_on, screen_on;
static jlong next_id = 1, camera_source, screen_source;
static char name[LEN];
static jobject crypto;
static Peer peers[MAX];
static Stream streams[MAX * 4];
static Sink sinks[MAX * 4];

#define LOCK pthread_mutex_lock(&lock)
#define UNLOCK pthread_mutex_unlock(&lock)
#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_com_calvofen_android_media_##cls##_##name

static void str(JNIEnv *env, jstring s, char *out) {
    out[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, LEN, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static Peer *peer_of(JNIEnv *env, jstring id) {
    char b[LEN];
    str(env, id, b);
    for (int i = 0; b[0] && i < MAX; i++) if (peers[i].used && !strcmp(peers[i].id, b)) return &peers[i];
    return NULL;
}

static Stream *stream(jlong id) {
    for (int i = 0; id && i < MAX * 4; i++) if (streams[i].id == id) return &streams[i];
    return NULL;
}

static Stream *stream_of(const char *peer, const char *label) {
    for (int i = 0; i < MAX * 4; i++)
        if (streams[i].id && !strcmp(streams[i].peer, peer) && !strcmp(streams[i].label, label)) return &streams[i];
    return NULL;
}

static Sink *sink(jlong id) {
    for (int i = 0; id && i < MAX * 4; i++) if (sinks[i].id == id) return &sinks[i];
    return NULL;
}

/* calls thiz.method(peer, id), unless a callback before it threw */
static void call(JNIEnv *env, jobject thiz, const char *method, const char *peer, jlong id) {
    if ((*env)->ExceptionCheck(env)) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), method, "(Ljava/lang/String;J)V");
    jstring p = (*env)->NewStringUTF(env, peer);
    (*env)->CallVoidMethod(env, thiz, m, p, id);
    (*env)->DeleteLocalRef(env, p);
}

static void drop(JNIEnv *env, jobject thiz, Stream *s) {
    call(env, thiz, s->screen ? "onScreenStreamRemoved" : "onStreamRemoved", s->peer, s->id);
    for (int i = 0; i < MAX * 4; i++)
        if (sinks[i].id && !strcmp(sinks[i].peer, s->peer) && !strcmp(sinks[i].label, s->label)) sinks[i].label[0] = 0;
    memset(s, 0, sizeof *s);
}

static void release_all(JNIEnv *env) {
    for (int i = 0; i < MAX; i++) free(peers[i].sdp);
    for (int i = 0; i < MAX * 4; i++) if (sinks[i].id) (*env)->DeleteGlobalRef(env, sinks[i].sink);
    if (crypto) (*env)->DeleteGlobalRef(env, crypto);
    memset(peers, 0, sizeof peers);
    memset(streams, 0, sizeof streams);
    memset(sinks, 0, sizeof sinks);
    crypto = NULL;
    ready = muted = audio3d = video_on = screen_on = 0;
    camera_source = screen_source = 0;
}

/* copies the next line of p into buf; returns where the one after starts, NULL at the end */
static const char *next_line(const char *p, char *buf, size_t size) {
    if (!p || !*p) return NULL;
    size_t l = strcspn(p, "\r\n");
    snprintf(buf, size, "%.*s", (int) l, p);
    for (p += l; *p == '\r' || *p == '\n'; p++);
    return p;
}

static void commit(Section *sec, Stream *out, int *n) {
    Stream *s = NULL;
    if (!sec->label[0]) return;
    for (int i = 0; i < *n; i++) if (!strcmp(out[i].label, sec->label)) s = &out[i];
    if (!s) {
        if (*n == TRACKS) return;
        s = &out[(*n)++];
        strcpy(s->label, sec->label);
    }
    s->screen |= sec->slides;
    if (s->n < TRACKS) {
        s->audio[s->n] = sec->audio;
        strcpy(s->track[s->n++], sec->track);
    }
}

/* whether the section whose next line p is marks a screen share ("a=content:slides") */
static int slides(const char *p) {
    char buf[1024];
    while ((p = next_line(p, buf, sizeof buf)) && strncmp(buf, "m=", 2)) if (!strcmp(buf, "a=content:slides")) return 1;
    return 0;
}

/* the streams of a description into out (zeroed); returns their count, *lines gets its sections' */
static int parse(const char *sdp, Stream *out, int *lines) {
    Section sec = {0};
    int n = 0;
    char buf[1024];
    *lines = 0;
    for (const char *p = sdp; (p = next_line(p, buf, sizeof buf));) {
        if (!strncmp(buf, "m=", 2)) {
            commit(&sec, out, &n);
            memset(&sec, 0, sizeof sec);
            sec.audio = !strncmp(buf, "m=audio", 7);
            (*lines)++;
        } else if (!strncmp(buf, "a=msid:", 7)) {
            sscanf(buf + 7, "%127s %127s", sec.label, sec.track);
        } else if (!strcmp(buf, "a=content:slides")) {
            sec.slides = 1;
        }
    }
    commit(&sec, out, &n);
    return n;
}

FN(jboolean, MediaEngine, Init)(JNIEnv *env, jobject thiz, jobject context, jstring peerId, jobject eglContext,
        jobject capturer, jobject encoders, jobject decoders, jobject delegate) {
    if (!peerId || !(*env)->GetStringLength(env, peerId)) return JNI_FALSE;
    LOCK;
    release_all(env);
    str(env, peerId, name);
    crypto = delegate ? (*env)->NewGlobalRef(env, delegate) : NULL;
    ready = 1;
    UNLOCK;
    return JNI_TRUE;
}

FN(jboolean, MediaEngine, Release)(JNIEnv *env, jobject thiz) {
    LOCK;
    release_all(env);
    UNLOCK;
    return JNI_TRUE;
}

FN(jstring, MediaEngine, getSDPVersion)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "unified-plan");
}

FN(void, MediaEngine, setUniquePeer)(JNIEnv *env, jclass cls, jboolean unique) {
    /* the stand-in keeps one connection per peer either way */
}

FN(jboolean, MediaEngine, SetCryptoDelegate)(JNIEnv *env, jobject thiz, jobject delegate) {
    LOCK;
    if (crypto) (*env)->DeleteGlobalRef(env, crypto);
    crypto = delegate ? (*env)->NewGlobalRef(env, delegate) : NULL;
    UNLOCK;
    return JNI_TRUE;
}

FN(jboolean, MediaEngine, CreatePeerConnection)(JNIEnv *env, jobject thiz, jstring peerId, jboolean useTurn) {
    jboolean r = JNI_FALSE;
    LOCK;
    if (ready && !peer_of(env, peerId)) {
        for (int i = 0; i < MAX && !r; i++) {
            if (peers[i].used) continue;
            str(env, peerId, peers[i].id);
            peers[i].used = peers[i].id[0] != 0;
            peers[i].turn = useTurn;
            r = (jboolean) peers[i].used;
        }
    }
    UNLOCK;
    return r;
}

FN(jboolean, MediaEngine, ClosePeerConnection)(JNIEnv *env, jobject thiz, jstring peerId) {
    LOCK;
    Peer *p = peer_of(env, peerId);
    if (p) {
        for (int i = 0; i < MAX * 4; i++) if (streams[i].id && !strcmp(streams[i].peer, p->id)) drop(env, thiz, &streams[i]);
        free(p->sdp);
        memset(p, 0, sizeof *p);
    }
    UNLOCK;
    return p ? JNI_TRUE : JNI_FALSE;
}

FN(jstring, MediaEngine, SetPeerDescription)(JNIEnv *env, jobject thiz, jstring peerId, jlong pcId, jstring type,
        jstring sdp) {
    const char *error = NULL;
    LOCK;
    Peer *p = peer_of(env, peerId);
    const char *text = sdp ? (*env)->GetStringUTFChars(env, sdp, NULL) : NULL;
    Stream got[TRACKS] = {0};
    int lines = 0, n = text ? parse(text, got, &lines) : 0;
    if (!p) error = "unknown peer";
    else if (!lines) error = "no media section in the description";
    else {
        free(p->sdp);
        p->sdp = strdup(text);
        p->lines = lines;
        for (int i = 0; i < MAX * 4; i++) {
            int kept = 0;
            for (int j = 0; j < n; j++) kept |= !strcmp(streams[i].label, got[j].label);
            if (streams[i].id && !strcmp(streams[i].peer, p->id) && !kept) drop(env, thiz, &streams[i]);
        }
        for (int j = 0; j < n; j++) {
            Stream *s = stream_of(p->id, got[j].label);
            if (s) {
                if (s->n == got[j].n && !memcmp(s->audio, got[j].audio, sizeof s->audio)
                        && !memcmp(s->track, got[j].track, sizeof s->track)) continue;
                s->n = got[j].n;
                memcpy(s->audio, got[j].audio, sizeof s->audio);
                memcpy(s->track, got[j].track, sizeof s->track);
                if (!s->screen) call(env, thiz, "onStreamUpdated", s->peer, s->id);
                continue;
            }
            for (int i = 0; i < MAX * 4 && !s; i++) if (!streams[i].id) s = &streams[i];
            if (!s) break;
            *s = got[j];
            s->id = next_id++;
            strcpy(s->peer, p->id);
            call(env, thiz, s->screen ? "onScreenStreamAdded" : "onStreamAdded", s->peer, s->id);
        }
    }
    if (text) (*env)->ReleaseStringUTFChars(env, sdp, text);
    UNLOCK;
    return error ? (*env)->NewStringUTF(env, error) : NULL;
}

FN(jboolean, MediaEngine, SetPeerCandidate)(JNIEnv *env, jobject thiz, jstring peerId, jstring id, jint sdpMLineIndex,
        jstring sdp) {
    LOCK;
    Peer *p = peer_of(env, peerId);
    int ok = p && p->sdp && sdp && sdpMLineIndex >= 0 && sdpMLineIndex < p->lines;
    if (ok) p->remote++;
    UNLOCK;
    return ok ? JNI_TRUE : JNI_FALSE;
}

FN(jboolean, MediaEngine, CreateAnswer)(JNIEnv *env, jobject thiz, jstring peerId) {
    LOCK;
    Peer *p = peer_of(env, peerId);
    if (!p || !p->sdp) {
        UNLOCK;
        return JNI_FALSE;
    }
    char id[LEN], buf[1024], kind[16], rest[1001], mids[SECTIONS][LEN];
    char *a = malloc(p->lines * 3000 + 256);
    int len = sprintf(a, "v=0\r\no=- %ld 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n", (long) next_id++), n = -1, mid = 0;
    int port = 50000 + (int) (p - peers) * SECTIONS;
    for (const char *q = p->sdp; (q = next_line(q, buf, sizeof buf));) {
        if (sscanf(buf, "m=%15s %*s %1000[^\n]", kind, rest) == 2 && n + 1 < SECTIONS) {
            int screen = !strcmp(kind, "video") && slides(q);
            int sends = !strcmp(kind, "audio") || (!strcmp(kind, "video") && (screen ? screen_on : video_on));
            len += sprintf(a + len, "m=%s 9 %s\r\nc=IN IP4 127.0.0.1\r\n", kind, rest);
            if (screen && sends) len += sprintf(a + len, "a=sendrecv\r\na=msid:%s-screen %s-screen\r\n", name, name);
            else if (sends) len += sprintf(a + len, "a=sendrecv\r\na=msid:%s %s-%s\r\n", name, name, kind);
            else len += sprintf(a + len, "a=recvonly\r\n");
            n++;
            snprintf(mids[n], LEN, "%d", n);
            mid = 0;
        } else if (n >= 0 && !mid && !strncmp(buf, "a=mid:", 6)) {
            mid = 1;
            snprintf(mids[n], LEN, "%s", buf + 6);
            len += sprintf(a + len, "%s\r\n", buf);
        }
    }
    p->local = n + 1;
    strcpy(id, p->id);

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jstring jid = (*env)->NewStringUTF(env, id), jtype = (*env)->NewStringUTF(env, "answer");
    jstring jsdp = (*env)->NewStringUTF(env, a);
    free(a);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "onSessionCreated",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"), jid, jtype, jsdp);
    if (!(*env)->ExceptionCheck(env)) {
        jclass candidate = (*env)->FindClass(env, "com/calvofen/android/media/SdpCandidate");
        jmethodID init = (*env)->GetMethodID(env, candidate, "<init>", "(Ljava/lang/String;ILjava/lang/String;)V");
        jobjectArray candidates = (*env)->NewObjectArray(env, n + 1, candidate, NULL);
        for (int i = 0; i <= n; i++) {
            snprintf(buf, sizeof buf, "candidate:%d 1 udp 2122260223 127.0.0.1 %d typ host", i + 1, port + i);
            jobject c = (*env)->NewObject(env, candidate, init, (*env)->NewStringUTF(env, mids[i]), i,
                    (*env)->NewStringUTF(env, buf));
            (*env)->SetObjectArrayElement(env, candidates, i, c);
        }
        (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "onIceCandidateDiscovered",
                "(Ljava/lang/String;[Lcom/calvofen/android/media/SdpCandidate;)V"), jid, candidates);
    }
    if (!(*env)->ExceptionCheck(env))
        (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "onIceGatheringComplete",
                "(Ljava/lang/String;)V"), jid);
    UNLOCK;
    return JNI_TRUE;
}

FN(jlong, MediaEngine, CreateVideoSource)(JNIEnv *env, jobject thiz, jobject helper, jboolean isScreenSharing) {
    LOCK;
    jlong id = next_id++;
    if (isScreenSharing) screen_source = id;
    else camera_source = id;
    UNLOCK;
    return id;
}

FN(void, MediaEngine, StartVideo)(JNIEnv *env, jobject thiz, jlong source) {
    LOCK;
    if (source && source == camera_source) video_on = 1;
    UNLOCK;
}

FN(void, MediaEngine, StartScreenShare)(JNIEnv *env, jobject thiz, jlong source) {
    LOCK;
    if (source && source == screen_source) screen_on = 1;
    UNLOCK;
}

FN(void, MediaEngine, StopVideo)(JNIEnv *env, jobject thiz) {
    LOCK;
    video_on = 0;
    camera_source = 0;
    UNLOCK;
}

FN(void, MediaEngine, StopScreenShare)(JNIEnv *env, jobject thiz) {
    LOCK;
    screen_on = 0;
    screen_source = 0;
    UNLOCK;
}

FN(jlong, MediaEngine, CreateVideoSinkRenderer)(JNIEnv *env, jobject thiz, jobject videoSink) {
    jlong id = 0;
    LOCK;
    for (int i = 0; videoSink && i < MAX * 4 && !id; i++) {
        if (sinks[i].id) continue;
        sinks[i].id = id = next_id++;
        sinks[i].sink = (*env)->NewGlobalRef(env, videoSink);
    }
    UNLOCK;
    return id;
}

FN(void, MediaEngine, FreeVideoSinkRenderer)(JNIEnv *env, jobject thiz, jlong id) {
    LOCK;
    Sink *s = sink(id);
    if (s) {
        (*env)->DeleteGlobalRef(env, s->sink);
        memset(s, 0, sizeof *s);
    }
    UNLOCK;
}

FN(void, MediaEngine, AttachMediaStream)(JNIEnv *env, jobject thiz, jstring peerId, jstring streamId, jlong id) {
    char peer[LEN], label[LEN];
    LOCK;
    Sink *s = sink(id);
    str(env, peerId, peer);
    str(env, streamId, label);
    if (s && stream_of(peer, label)) {
        strcpy(s->peer, peer);
        strcpy(s->label, label);
    }
    UNLOCK;
}

FN(void, MediaEngine, UnAttachMediaStream)(JNIEnv *env, jobject thiz, jstring peerId, jstring streamId, jlong id) {
    char peer[LEN], label[LEN];
    LOCK;
    Sink *s = sink(id);
    str(env, peerId, peer);
    str(env, streamId, label);
    if (s && !strcmp(s->peer, peer) && !strcmp(s->label, label)) s->peer[0] = s->label[0] = 0;
    UNLOCK;
}

FN(void, MediaEngine, SetMute)(JNIEnv *env, jobject thiz, jboolean isMuted) {
    LOCK;
    muted = isMuted;
    UNLOCK;
}

FN(jboolean, MediaEngine, SetAudio3D)(JNIEnv *env, jobject thiz, jboolean enabled) {
    LOCK;
    audio3d = enabled;
    int r = ready;
    UNLOCK;
    return r ? JNI_TRUE : JNI_FALSE;
}

FN(jboolean, MediaEngine, SetPeerPosition)(JNIEnv *env, jobject thiz, jstring peerId, jdouble angle, jdouble elevation) {
    LOCK;
    Peer *p = peer_of(env, peerId);
    if (p) {
        p->angle = angle;
        p->elevation = elevation;
    }
    UNLOCK;
    return p ? JNI_TRUE : JNI_FALSE;
}

FN(jint, MediaEngine, GetLocalVuMeter)(JNIEnv *env, jobject thiz) {
    LOCK;
    int r = ready && !muted ? 50 : 0;
    UNLOCK;
    return r;
}

FN(jdouble, MediaEngine, GetPeerVuMeter)(JNIEnv *env, jobject thiz, jstring peerId) {
    double r = 0;
    LOCK;
    Peer *p = peer_of(env, peerId);
    for (int i = 0; p && i < MAX * 4; i++)
        for (int t = 0; streams[i].id && !strcmp(streams[i].peer, p->id) && t < streams[i].n; t++)
            if (streams[i].audio[t]) r = 0.5;
    UNLOCK;
    return r;
}

FN(jobject, MediaEngine, GetLocalStats)(JNIEnv *env, jobject thiz, jstring peerId) {
    jobject r = NULL;
    LOCK;
    Peer *p = peer_of(env, peerId);
    if (p) {
        int n = 0;
        for (int i = 0; i < MAX * 4; i++) n += streams[i].id && !strcmp(streams[i].peer, p->id);
        jclass cls = (*env)->FindClass(env, "com/calvofen/stats/LocalStats");
        jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;III)V");
        r = (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, p->id), n, p->local, p->remote);
    }
    UNLOCK;
    return r;
}

FN(void, MediaStream, nativeInitMediaStream)(JNIEnv *env, jobject thiz, jlong id) {
    LOCK;
    Stream *s = stream(id);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID add = (*env)->GetMethodID(env, cls, "addTrack", "(ZJ)V");
    if (s) (*env)->SetObjectField(env, thiz, (*env)->GetFieldID(env, cls, "label", "Ljava/lang/String;"),
            (*env)->NewStringUTF(env, s->label));
    for (int i = 0; s && i < s->n && !(*env)->ExceptionCheck(env); i++)
        (*env)->CallVoidMethod(env, thiz, add, (jboolean) s->audio[i], s->id * TRACKS + i);
    UNLOCK;
}

/* a track's handle is its stream's times TRACKS plus its index there */
static void init_track(JNIEnv *env, jobject thiz, jlong track) {
    LOCK;
    Stream *s = stream(track / TRACKS);
    int i = (int) (track % TRACKS);
    if (s && i < s->n) {
        jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "id", "(Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, thiz, id, (*env)->NewStringUTF(env, s->track[i]));
    }
    UNLOCK;
}

FN(void, AudioTrack, nativeInitAudioTrack)(JNIEnv *env, jobject thiz, jlong track) {
    init_track(env, thiz, track);
}

FN(void, VideoTrack, nativeInitVideoTrack)(JNIEnv *env, jobject thiz, jlong track) {
    init_track(env, thiz, track);
}
