/*
 * Stand-in for the device's native speech-scoring engine (JNI), for running the app on a
 * normal JVM. It implements only the natives the app calls, with behaviour taken from the
 * callers (EngineSetting, EngineRecord, the study screens):
 *
 *  - Init succeeds only when the model file unpacked from res/raw/engine exists under ModelPath.
 *  - ProcessInputBuffer takes 16 kHz 16-bit little-endian mono PCM in 20 ms frames (320 samples).
 *    Frame energy is the RMS amplitude (0..32767). A frame is voiced when its energy is at least
 *    max(SPEECH_MIN, 3 x noise floor before speech); speech starts after ONSET_FRAMES voiced
 *    frames in a row and ends after EPD_LEN_TRAILINGSILENCE x 10 ms of unvoiced frames.
 *    Returns 0 while going on, 1 at the end of speech, 2 when no speech came within the Init
 *    time-out (or there is no session).
 *  - The score compares the voiced time with the sentence's expected length
 *    (MS_PER_LETTER per letter or digit), on a 0..1000 scale (0..1400 for speaker group 1).
 * One session, kept in statics.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>
#include <ctype.h>

#define FRAME_BYTES   640   /* 320 samples = 20 ms at 16 kHz */
#define FRAME_MS      20
#define SPEECH_MIN    200   /* minimum RMS of a voiced frame */
#define ONSET_FRAMES  3     /* 60 ms of voice in a row starts speech */
#define MS_PER_LETTER 60    /* expected voiced time per letter of the sentence */
#define MODEL_FILE    "/GnB/kb_embedded/ESTk.db/model.txt"
#define MAX_CFG       16

static int inited, timeout_ms, group;
static char model_root[1024];
static char cfg_name[MAX_CFG][64], cfg_value[MAX_CFG][64];
static int cfg_count;
static char script[4096];
/* per-utterance state */
static int energy, frames, run_voiced, run_silent, speech, voiced_frames, ended;
static double noise;

static void reset_utterance(void) {
    energy = frames = run_voiced = run_silent = speech = voiced_frames = ended = 0;
    noise = 0;
}

static const char *cfg_get(const char *name) {
    for (int i = 0; i < cfg_count; i++)
        if (strcmp(cfg_name[i], name) == 0) return cfg_value[i];
    return NULL;
}

static void copy_jstring(JNIEnv *env, jstring s, char *dst, size_t n) {
    dst[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return;
    snprintf(dst, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Integer square root, so the library needs no libm (the build does not link it). */
static int isqrt(unsigned long long v) {
    unsigned long long r = 0, bit = 1ULL << 62;
    while (bit > v) bit >>= 2;
    for (; bit; bit >>= 2) {
        if (v >= r + bit) { v -= r + bit; r = (r >> 1) + bit; } else r >>= 1;
    }
    return (int)r;
}

static int file_exists(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    int ok = fgetc(f) != EOF;   /* a model file must not be empty */
    fclose(f);
    return ok;
}

/* Letters/digits of the sentence (a multi-byte UTF-8 character counts once). */
static int count_letters(void) {
    int n = 0;
    for (const unsigned char *p = (const unsigned char *)script; *p; p++)
        if ((*p < 0x80 && isalnum(*p)) || (*p & 0xC0) == 0xC0) n++;
    return n;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_mivavan_lib_UtteranceEvaluation_##name

FN(jstring, Init)(JNIEnv *env, jobject o, jstring modelPath, jstring cfg, jstring utt, jint blankTime) {
    char path[1200];
    (void)o; (void)cfg; (void)utt;
    copy_jstring(env, modelPath, model_root, sizeof model_root);
    snprintf(path, sizeof path, "%s%s", model_root, MODEL_FILE);
    inited = file_exists(path);
    timeout_ms = blankTime;
    reset_utterance();
    return inited ? (*env)->NewStringUTF(env, path) : NULL;
}

FN(jint, Finalize)(JNIEnv *env, jobject o) {
    (void)env; (void)o;
    inited = 0; cfg_count = 0; group = 0; timeout_ms = 0;
    model_root[0] = script[0] = 0;
    reset_utterance();
    return 0;
}

FN(jint, LoadGrammar)(JNIEnv *env, jobject o, jstring grammarPath) {
    char p[1024], full[2100];
    (void)o;
    copy_jstring(env, grammarPath, p, sizeof p);
    snprintf(full, sizeof full, "%s%s", model_root, p);   /* app paths are relative to ModelPath */
    return (p[0] && (file_exists(full) || file_exists(p))) ? 0 : -1;
}

FN(jint, SetConfig)(JNIEnv *env, jobject o, jstring name, jstring value) {
    char n[64];
    int i;
    (void)o;
    copy_jstring(env, name, n, sizeof n);
    if (!n[0]) return -1;
    for (i = 0; i < cfg_count && strcmp(cfg_name[i], n) != 0; i++) ;
    if (i == MAX_CFG) return -1;
    if (i == cfg_count) { cfg_count++; strcpy(cfg_name[i], n); }
    copy_jstring(env, value, cfg_value[i], sizeof cfg_value[i]);
    return 0;
}

FN(jint, SetSpeakerGroup)(JNIEnv *env, jobject o, jint g) {
    (void)env; (void)o;
    group = g;
    return 0;
}

/* A new sentence starts a new utterance. */
FN(jint, SetScriptText)(JNIEnv *env, jobject o, jstring s, jint cur, jint prev) {
    (void)o; (void)cur; (void)prev;
    copy_jstring(env, s, script, sizeof script);
    reset_utterance();
    return script[0] ? 0 : -1;
}

FN(jstring, GetCurrentScriptText)(JNIEnv *env, jobject o) {
    (void)o;
    return (*env)->NewStringUTF(env, script);
}

FN(jint, ProcessInputBuffer)(JNIEnv *env, jobject o, jbyteArray buf, jint len) {
    (void)o;
    if (!inited) return 2;
    if (ended) return ended;
    if (!buf) return 0;
    jsize alen = (*env)->GetArrayLength(env, buf);
    if (len > alen) len = alen;
    if (len < 2) return 0;
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    if (!b) return 0;
    const char *ts = cfg_get("EPD_LEN_TRAILINGSILENCE");
    int trail_ms = (ts ? atoi(ts) : 50) * 10;   /* value is in 10 ms units */
    if (trail_ms < FRAME_MS) trail_ms = FRAME_MS;

    for (int off = 0; off + 1 < len && !ended; off += FRAME_BYTES) {
        int n = (len - off < FRAME_BYTES ? len - off : FRAME_BYTES) / 2;
        unsigned long long sum = 0;
        for (int i = 0; i < n; i++) {
            const unsigned char *p = (const unsigned char *)b + off + 2 * i;
            int s = (short)(p[0] | (p[1] << 8));
            sum += (unsigned long long)(s * s);
        }
        energy = isqrt(sum / n);
        frames++;
        double thr = 3 * noise > SPEECH_MIN ? 3 * noise : SPEECH_MIN;
        if (energy >= thr) {
            run_voiced++;
            run_silent = 0;
            if (!speech && run_voiced >= ONSET_FRAMES) { speech = 1; voiced_frames = run_voiced; }
            else if (speech) voiced_frames++;
        } else {
            run_voiced = 0;
            if (!speech) noise += (energy - noise) / 8;   /* noise floor from the lead-in */
            else if (++run_silent * FRAME_MS >= trail_ms) ended = 1;
        }
        if (!speech && timeout_ms > 0 && frames * FRAME_MS >= timeout_ms) ended = 2;
    }
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    return ended;
}

FN(jint, GetFrameEnergy)(JNIEnv *env, jobject o) {
    (void)env; (void)o;
    return energy;
}

/* Ends the utterance with what was heard so far; -1 when no speech was found. */
FN(jint, StopProcess)(JNIEnv *env, jobject o) {
    (void)env; (void)o;
    if (!ended) ended = speech ? 1 : 2;
    return speech ? 0 : -1;
}

FN(jint, GetNoWords)(JNIEnv *env, jobject o) {
    (void)env; (void)o;
    int n = 0, in = 0;
    if (!speech) return 0;
    for (const char *p = script; *p; p++) {
        int w = !isspace((unsigned char)*p);
        if (w && !in) n++;
        in = w;
    }
    return n;
}

/* Voiced time against the expected time r: score rises with r up to 1, stays full up to 2,
 * then falls to 0 at 3 (far longer than the sentence). */
static int utt_score(void) {
    int letters = count_letters();
    if (!speech || letters == 0) return 0;
    double r = (double)voiced_frames * FRAME_MS / ((double)letters * MS_PER_LETTER);
    double cov = r <= 1 ? r : r <= 2 ? 1 : r < 3 ? 3 - r : 0;
    return (int)(cov * (group == 1 ? 1400 : 1000) + 0.5);
}

FN(jint, GetUttScore)(JNIEnv *env, jobject o) {
    (void)env; (void)o;
    return utt_score();
}

FN(jint, GetUttScore_1opt)(JNIEnv *env, jobject o, jstring opt) {
    (void)env; (void)o; (void)opt;
    return utt_score();
}
