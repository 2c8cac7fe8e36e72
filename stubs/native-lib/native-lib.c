/*
 * Stand-in for libnative-lib.so, the native library "native-lib" of the NetCore app. The real
 * library is the kiosk's native link to its backend servers (payments, accounts, data points,
 * alarms, machine status, upgrades, logs); that link is not reproduced here.
 *
 * It defines every native method that the Java classes declare. Each call prints one line
 * "native: Method(arguments) = result" through Java's System.out, so a run shows what reached the native
 * layer. It does for real what is cheap and shown on the settings screen: interface and IPv4
 * address (a VPN tunnel tun* first), kernel release, the text of /sdcard/usb.rules, and IMEI and
 * SIM serial asked of Network's getters. It keeps the box id that JNISetBoxID was given (0 until
 * then). JNIKioskStart asks for the AuthVPN answer (Network.InitAuthVPN); the answer is the Java
 * system property netcore.authvpn (unset: no answer), which JNISendCurlCmdFromAuthVPN hands to
 * Netcore.AppendAuthVPNResp before it calls Network.CheckAuthVPN. The values that decide a branch
 * in Java are read at each call from Java system properties (default when unset or not a number):
 *   netcore.dipcfg 1, netcore.connected 1, netcore.maintenance 0, netcore.statusall 1,
 *   netcore.buildnum 35, netcore.showtoast 0, netcore.showaccept 0.
 * Every other method answers plainly: 0 (done) or a short string.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <sys/utsname.h>

/* FN(type, package_Class, Method) names a native method of com.calmeria.rd.kiosk.engine.netcore */
#define FN(t, c, m) JNIEXPORT t JNICALL Java_com_calmeria_rd_kiosk_engine_netcore_##c##_##m
#define NC(t, m) FN(t, net_Netcore, m)
/* Print the call of the enclosing method and return r; the string gives one letter per
   argument: S String, I int, D double, B byte[]. */
#define RI(r, ...) return ri(e, r, __func__, __VA_ARGS__)
#define RS(r, ...) return rs(e, r, __func__, __VA_ARGS__)

static void quote(FILE *f, const char *s)
{
	fputc('"', f);
	for (; *s; s++) {
		if (*s == '\n') fputs("\\n", f);
		else if (*s == '\r') fputs("\\r", f);
		else if (*s == '"' || *s == '\\') fprintf(f, "\\%c", *s);
		else fputc(*s, f);
	}
	fputc('"', f);
}

/* Writes "native: Method(arguments)" to f. fn is the C name, whose last part is the Java method. */
static void call(JNIEnv *e, FILE *f, const char *fn, const char *sig, va_list ap)
{
	fprintf(f, "native: %s(", strrchr(fn, '_') + 1);
	for (const char *t = sig; *t; t++) {
		if (t != sig) fputs(", ", f);
		if (*t == 'I') {
			fprintf(f, "%d", va_arg(ap, jint));
		} else if (*t == 'D') {
			fprintf(f, "%.15g", va_arg(ap, jdouble));
		} else if (*t == 'B') {
			jbyteArray b = va_arg(ap, jbyteArray);
			jbyte v[32];
			jsize n = b ? (*e)->GetArrayLength(e, b) : 0, k = n < 32 ? n : 32;
			if (!b) {
				fputs("null", f);
				continue;
			}
			(*e)->GetByteArrayRegion(e, b, 0, k, v);
			fprintf(f, "byte[%d]{", (int)n);
			for (jsize i = 0; i < k; i++) fprintf(f, i ? " %02x" : "%02x", (unsigned char)v[i]);
			fputs(n > k ? " ...}" : "}", f);
		} else {
			jstring s = va_arg(ap, jstring);
			const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
			if (c) {
				quote(f, c);
				(*e)->ReleaseStringUTFChars(e, s, c);
			} else {
				fputs("null", f);
			}
		}
	}
	fputc(')', f);
}

/* Prints the finished line through Java's System.out, so that it keeps its place among the
   app's own output (and a test can read it). */
static void println(JNIEnv *e, char *line)
{
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jobject out = (*e)->GetStaticObjectField(e, sys, (*e)->GetStaticFieldID(e, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, out), "println", "(Ljava/lang/String;)V");
	(*e)->CallVoidMethod(e, out, m, (*e)->NewStringUTF(e, line));
	free(line);
}

/* Prints the call of fn and its result: the string rs, or the int ri when rs is NULL. */
static void show(JNIEnv *e, const char *fn, const char *sig, va_list ap, jint ri, const char *rs)
{
	char *line;
	size_t len;
	FILE *f = open_memstream(&line, &len);
	call(e, f, fn, sig, ap);
	fputs(" = ", f);
	if (rs) quote(f, rs);
	else fprintf(f, "%d", ri);
	fclose(f);
	println(e, line);
}

static jint ri(JNIEnv *e, jint r, const char *fn, const char *sig, ...)
{
	va_list ap;
	va_start(ap, sig);
	show(e, fn, sig, ap, r, NULL);
	va_end(ap);
	return r;
}

static jstring rs(JNIEnv *e, const char *r, const char *fn, const char *sig, ...)
{
	va_list ap;
	va_start(ap, sig);
	show(e, fn, sig, ap, 0, r);
	va_end(ap);
	return (*e)->NewStringUTF(e, r);
}

/* The Java system property key, read at each call; NULL when unset. */
static jstring sprop(JNIEnv *e, const char *key)
{
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jmethodID get = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*e)->CallStaticObjectMethod(e, sys, get, (*e)->NewStringUTF(e, key));
	return (*e)->ExceptionCheck(e) ? NULL : v;
}

/* Integer value of the Java system property key, read at each call; def when unset or no number. */
static int prop(JNIEnv *e, const char *key, int def)
{
	jstring v = sprop(e, key);
	if (!v) return def;
	const char *s = (*e)->GetStringUTFChars(e, v, NULL);
	char *end;
	long n = strtol(s, &end, 10);
	int r = (end == s || *end) ? def : (int)n;
	(*e)->ReleaseStringUTFChars(e, v, s);
	return r;
}

/* Name (addr 0) or IPv4 address (addr 1) of the first interface that is up, not loopback and has
   an IPv4 address, a VPN tunnel (tun*) before any other; "" when there is none. */
static char *iface(char *out, size_t n, int addr)
{
	struct ifaddrs *all, *a, *pick = NULL;
	out[0] = 0;
	if (getifaddrs(&all) != 0) return out;
	for (a = all; a; a = a->ifa_next) {
		if (!a->ifa_addr || a->ifa_addr->sa_family != AF_INET) continue;
		if (!(a->ifa_flags & IFF_UP) || (a->ifa_flags & IFF_LOOPBACK)) continue;
		if (!pick || (!strncmp(a->ifa_name, "tun", 3) && strncmp(pick->ifa_name, "tun", 3))) pick = a;
	}
	if (pick && addr) inet_ntop(AF_INET, &((struct sockaddr_in *)pick->ifa_addr)->sin_addr, out, n);
	else if (pick) snprintf(out, n, "%s", pick->ifa_name);
	freeifaddrs(all);
	return out;
}

/* Calls the static void method m() of Network; a Java exception goes on to the caller. */
static void network(JNIEnv *e, const char *m)
{
	jclass c = (*e)->FindClass(e, "com/calmeria/rd/kiosk/engine/netcore/net/Network");
	if (c) (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, m, "()V"));
}

/* Answer of the static String method m() of Network, the class c of the calling native method:
   null counts as "", a Java exception goes on to the caller. */
static jstring fromjava(JNIEnv *e, jclass c, const char *m, const char *fn)
{
	jmethodID id = (*e)->GetStaticMethodID(e, c, m, "()Ljava/lang/String;");
	jstring v = id ? (*e)->CallStaticObjectMethod(e, c, id) : NULL;
	if ((*e)->ExceptionCheck(e)) return NULL;
	const char *s = v ? (*e)->GetStringUTFChars(e, v, NULL) : NULL;
	jstring r = rs(e, s ? s : "", fn, "");
	if (s) (*e)->ReleaseStringUTFChars(e, v, s);
	return r;
}

/* SettingsActivity: the settings screen's values */
FN(jstring, SettingsActivity, JNIGetVersion)(JNIEnv *e, jclass c) { RS("stub-1.0", ""); }
FN(jstring, SettingsActivity, JNIGetMode)(JNIEnv *e, jclass c) { RS("stub", ""); }
FN(jstring, SettingsActivity, JNIGetIface)(JNIEnv *e, jclass c) { char b[64]; RS(iface(b, sizeof b, 0), ""); }
FN(jstring, SettingsActivity, JNIGetIPAddress)(JNIEnv *e, jclass c) { char b[64]; RS(iface(b, sizeof b, 1), ""); }
FN(jstring, SettingsActivity, JNIGetKernel)(JNIEnv *e, jclass c)
{
	struct utsname u;
	RS(uname(&u) == 0 ? u.release : "", "");
}
FN(jstring, SettingsActivity, JNIGetUSBRules)(JNIEnv *e, jclass c)
{
	FILE *f = fopen("/sdcard/usb.rules", "rb");
	char *t = NULL;
	size_t n = 0;
	if (f) {
		fseek(f, 0, SEEK_END);
		long len = ftell(f);
		rewind(f);
		t = malloc(len > 0 ? len + 1 : 1);
		n = t ? fread(t, 1, len > 0 ? len : 0, f) : 0;
		fclose(f);
	}
	if (t) t[n] = 0;
	jstring r = rs(e, t ? t : "", __func__, "");
	free(t);
	return r;
}

/* KioskService: the boot runner's last step; the real library starts its server link here and
   asks the AuthVPN server for this box's answer */
FN(jstring, KioskService, JNIKioskStart)(JNIEnv *e, jclass c)
{
	network(e, "InitAuthVPN");
	if ((*e)->ExceptionCheck(e)) return NULL;
	RS("OK", "");
}

/* Network: IMEI and SIM serial come from Network's own getters */
FN(jstring, net_Network, JNIGetImei)(JNIEnv *e, jclass c) { return fromjava(e, c, "GetIMEI_DeviceID", __func__); }
FN(jstring, net_Network, JNIGetSimSN)(JNIEnv *e, jclass c) { return fromjava(e, c, "GetSIMSerialNum", __func__); }

/* Upgrade: a part of a board's firmware, relayed to the servers by the real library */
FN(jint, net_Upgrade, JNIUpgradeRecv)(JNIEnv *e, jobject o, jstring p1, jbyteArray p2) { RI(0, "SB", p1, p2); }

/* Kong: whether temperature and probe changes are reported */
FN(jint, net_legacy_Kong, JNIIsEnableStatusAll)(JNIEnv *e, jclass c) { RI(prop(e, "netcore.statusall", 1), ""); }

/* IDCardReader: the reader's switches */
FN(jint, util_IDCardReader, JNIGetBuildNum)(JNIEnv *e, jobject o) { RI(prop(e, "netcore.buildnum", 35), ""); }
FN(jint, util_IDCardReader, JNIReadShowToast)(JNIEnv *e, jobject o) { RI(prop(e, "netcore.showtoast", 0), ""); }
FN(jint, util_IDCardReader, JNIReadShowAccept)(JNIEnv *e, jobject o) { RI(prop(e, "netcore.showaccept", 0), ""); }
FN(jint, util_IDCardReader, JNIAppIsMaintenance)(JNIEnv *e, jobject o) { RI(prop(e, "netcore.maintenance", 0), ""); }

/* Netcore: the link to the backend servers; 0 (done) or "" unless a property decides */
NC(jstring, JNIKip)(JNIEnv *e, jclass c) { RS("", ""); }
/* The box id that JNISetBoxID was given */
static jint boxid = 0;
NC(jstring, JNIBid)(JNIEnv *e, jclass c)
{
	char b[16];
	snprintf(b, sizeof b, "%d", boxid);
	RS(b, "");
}
NC(jint, JNILogTx)(JNIEnv *e, jclass c, jstring p1) { RI(0, "S", p1); }
NC(jint, JNISetCfgOffsetTzHr)(JNIEnv *e, jclass c, jint p1) { RI(0, "I", p1); }
NC(jint, JNISetCfgCountryOffsetTzHr)(JNIEnv *e, jclass c, jint p1) { RI(0, "I", p1); }
NC(jint, JNISetCfgTzBangkok)(JNIEnv *e, jclass c) { RI(0, ""); }
NC(jint, JNIGetDipCfg)(JNIEnv *e, jclass c) { RI(prop(e, "netcore.dipcfg", 1), ""); }
NC(jint, JNIIsConnected)(JNIEnv *e, jclass c) { RI(prop(e, "netcore.connected", 1), ""); }
NC(jstring, JNICmdUpgrade)(JNIEnv *e, jobject o) { RS("", ""); }
NC(jstring, JNICmdSyscall)(JNIEnv *e, jobject o) { RS("", ""); }
NC(jint, JNIPayWithKeepKongCoinV3Malay)(JNIEnv *e, jclass c, jstring p1, jstring p2, jstring p3,
	jstring p4, jstring p5, jdouble p6, jint p7, jstring p8, jstring p9, jint p10, jint p11, jint p12,
	jint p13, jint p14, jint p15, jint p16, jint p17, jint p18, jint p19, jint p20, jint p21, jint p22,
	jint p23, jint p24, jint p25, jint p26, jint p27, jint p28, jint p29, jint p30, jint p31, jint p32,
	jint p33, jint p34, jint p35, jint p36) { RI(0, "SSSSSDISSIIIIIIIIIIIIIIIIIIIIIIIIIII", p1, p2, p3,
	p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24,
	p25, p26, p27, p28, p29, p30, p31, p32, p33, p34, p35, p36); }
NC(jint, JNIPayWithKongCoinV3Type1)(JNIEnv *e, jclass c, jstring p1, jstring p2, jstring p3,
	jstring p4, jstring p5, jdouble p6, jint p7, jstring p8, jstring p9, jint p10, jint p11, jint p12,
	jint p13, jint p14, jint p15, jint p16, jint p17, jint p18, jint p19, jint p20, jint p21, jint p22,
	jint p23, jint p24, jint p25, jint p26, jint p27, jint p28, jint p29, jint p30, jint p31, jint p32,
	jint p33, jint p34, jint p35, jint p36, jint p37, jint p38) { RI(0,
	"SSSSSDISSIIIIIIIIIIIIIIIIIIIIIIIIIIIII", p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13,
	p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26, p27, p28, p29, p30, p31, p32, p33,
	p34, p35, p36, p37, p38); }
NC(jint, JNIPayWithKongCoinV3Indo)(JNIEnv *e, jclass c, jstring p1, jstring p2, jstring p3,
	jstring p4, jstring p5, jdouble p6, jint p7, jstring p8, jstring p9, jint p10, jint p11, jint p12,
	jint p13, jint p14, jint p15, jint p16, jint p17, jint p18, jint p19, jint p20) { RI(0,
	"SSSSSDISSIIIIIIIIIII", p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17,
	p18, p19, p20); }
NC(jint, JNIPayWithKeepKongCoinV3Indo)(JNIEnv *e, jclass c, jstring p1, jstring p2, jstring p3,
	jstring p4, jstring p5, jdouble p6, jint p7, jstring p8, jstring p9, jint p10, jint p11, jint p12,
	jint p13, jint p14, jint p15, jint p16, jint p17, jint p18, jint p19, jint p20) { RI(0,
	"SSSSSDISSIIIIIIIIIII", p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17,
	p18, p19, p20); }
NC(jint, JNIPayWithKongCoin)(JNIEnv *e, jclass c, jstring p1, jstring p2, jstring p3, jstring p4,
	jstring p5, jdouble p6, jint p7, jstring p8, jstring p9, jint p10, jint p11, jint p12, jint p13,
	jint p14, jint p15, jint p16, jint p17, jint p18, jint p19, jint p20, jint p21, jint p22, jint p23,
	jint p24, jint p25, jint p26) { RI(0, "SSSSSDISSIIIIIIIIIIIIIIIII", p1, p2, p3, p4, p5, p6, p7, p8,
	p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26); }
NC(jint, JNIPayWithKeepKongCoin)(JNIEnv *e, jclass c, jstring p1, jstring p2, jstring p3,
	jstring p4, jstring p5, jdouble p6, jint p7, jstring p8, jstring p9, jint p10, jint p11, jint p12,
	jint p13, jint p14, jint p15, jint p16, jint p17, jint p18, jint p19, jint p20, jint p21, jint p22,
	jint p23, jint p24, jint p25, jint p26) { RI(0, "SSSSSDISSIIIIIIIIIIIIIIIII", p1, p2, p3, p4, p5,
	p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25,
	p26); }
NC(jint, JNICoffeeReserveStatus3)(JNIEnv *e, jobject o, jint p1, jint p2, jint p3, jint p4, jint p5,
	jint p6, jint p7, jint p8, jint p9, jint p10, jint p11, jint p12, jint p13) { RI(0,
	"IIIIIIIIIIIII", p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13); }
NC(jint, JNICoffeeReserveStatus2)(JNIEnv *e, jobject o, jint p1, jint p2, jint p3, jint p4, jint p5,
	jint p6, jint p7, jint p8, jint p9, jint p10) { RI(0, "IIIIIIIIII", p1, p2, p3, p4, p5, p6, p7, p8,
	p9, p10); }
NC(jint, JNICoffeeReserveStatus)(JNIEnv *e, jobject o, jint p1, jint p2, jint p3, jint p4, jint p5)
	{ RI(0, "IIIII", p1, p2, p3, p4, p5); }
NC(jint, JNIReserve1)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNIGetPayInfo)(JNIEnv *e, jobject o, jstring p1, jstring p2, jstring p3, jstring p4) {
	RI(0, "SSSS", p1, p2, p3, p4); }
NC(jint, JNISetAlarmCoffee)(JNIEnv *e, jobject o) { RI(0, ""); }
NC(jint, JNISetAlarm)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNIClearAlarm)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
/* The answer (netcore.authvpn) is handed to Netcore, then Network checks it */
NC(jint, JNISendCurlCmdFromAuthVPN)(JNIEnv *e, jclass c, jstring p1, jstring p2, jstring p3,
	jint p4)
{
	jstring answer = sprop(e, "netcore.authvpn");
	ri(e, 0, __func__, "SSSI", p1, p2, p3, p4);
	if (!answer) return 0;
	(*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, "AppendAuthVPNResp", "(Ljava/lang/String;)V"), answer);
	if (!(*e)->ExceptionCheck(e)) network(e, "CheckAuthVPN");
	return 0;
}
NC(jint, JNIMyBoxID)(JNIEnv *e, jobject o) { RI(boxid, ""); }
NC(jint, JNIFwCmd)(JNIEnv *e, jobject o, jint p1, jstring p2, jint p3) { RI(0, "ISI", p1, p2, p3); }
NC(jint, JNIPermit2)(JNIEnv *e, jclass c, jstring p1, jstring p2) { RI(0, "SS", p1, p2); }
NC(jint, JNIPermit)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNISendCurlFromStat)(JNIEnv *e, jclass c, jstring p1, jstring p2, jint p3) { RI(0, "SSI",
	p1, p2, p3); }
NC(jint, JNISendCurlCmdFromTimezone)(JNIEnv *e, jclass c, jstring p1, jstring p2, jint p3) { RI(0,
	"SSI", p1, p2, p3); }
NC(jint, JNIPayExt2S)(JNIEnv *e, jobject o, jstring p1, jstring p2, jstring p3, jstring p4,
	jstring p5, jstring p6) { RI(0, "SSSSSS", p1, p2, p3, p4, p5, p6); }
NC(jint, JNIPayExt2)(JNIEnv *e, jobject o, jstring p1, jstring p2, jstring p3, jstring p4,
	jstring p5, jstring p6) { RI(0, "SSSSSS", p1, p2, p3, p4, p5, p6); }
NC(jint, JNIPayExt)(JNIEnv *e, jobject o, jstring p1, jstring p2, jstring p3, jstring p4,
	jstring p5) { RI(0, "SSSSS", p1, p2, p3, p4, p5); }
NC(jint, JNISetBoxID)(JNIEnv *e, jobject o, jint p1)
{
	boxid = p1;
	RI(0, "I", p1);
}
NC(jint, JNILogSave)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNISendLog)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNIGetAccountExtra)(JNIEnv *e, jobject o, jstring p1, jint p2) { RI(0, "SI", p1, p2); }
NC(jint, JNIClearAlarmCoffee)(JNIEnv *e, jobject o) { RI(0, ""); }
NC(jint, JNICoffeeDisable)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNIGetPayInfo2)(JNIEnv *e, jobject o, jstring p1, jstring p2, jstring p3, jstring p4,
	jstring p5) { RI(0, "SSSSS", p1, p2, p3, p4, p5); }
NC(jint, JNIAppIsMaintenance)(JNIEnv *e, jobject o) { RI(prop(e, "netcore.maintenance", 0), ""); }
NC(jint, JNITaobinFaceCompare)(JNIEnv *e, jobject o, jint p1) { RI(0, "I", p1); }
NC(jint, JNIGetAccountInfo)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNISendSms)(JNIEnv *e, jobject o, jstring p1, jstring p2) { RI(0, "SS", p1, p2); }
NC(jint, JNICashStatus)(JNIEnv *e, jclass c, jint p1, jint p2, jint p3) { RI(0, "III", p1, p2, p3);
	}
NC(jint, JNICoffeeStatusExtStr)(JNIEnv *e, jobject o, jstring p1, jstring p2, jstring p3,
	jstring p4, jstring p5, jstring p6, jstring p7, jstring p8, jstring p9, jstring p10, jstring p11,
	jstring p12, jstring p13, jstring p14, jstring p15, jstring p16, jstring p17, jstring p18) { RI(0,
	"SSSSSSSSSSSSSSSSSS", p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17,
	p18); }
NC(jint, JNICoffeeStatusExt)(JNIEnv *e, jobject o, jint p1, jint p2, jint p3, jint p4, jint p5,
	jint p6, jint p7, jint p8, jint p9, jint p10, jint p11, jint p12, jint p13, jint p14, jint p15,
	jint p16, jint p17, jint p18, jint p19, jint p20) { RI(0, "IIIIIIIIIIIIIIIIIIII", p1, p2, p3, p4,
	p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20); }
NC(jint, JNICoffeeStatus)(JNIEnv *e, jobject o, jint p1, jint p2, jint p3, jint p4, jint p5,
	jint p6, jint p7, jint p8, jint p9, jint p10, jint p11, jint p12, jint p13, jint p14) { RI(0,
	"IIIIIIIIIIIIII", p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14); }
NC(jint, JNICoffeeRefillSpiral)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNICoffeeRefill)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNIOpenService)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
NC(jint, JNIOpenMoneyWithKongType1)(JNIEnv *e, jobject o, jint p1, jint p2, jint p3, jint p4,
	jint p5, jint p6, jint p7, jint p8, jint p9, jint p10, jint p11, jint p12, jint p13, jint p14,
	jint p15, jint p16, jint p17, jint p18, jint p19) { RI(0, "IIIIIIIIIIIIIIIIIII", p1, p2, p3, p4,
	p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19); }
NC(jint, JNIOpenMoneyWithKong)(JNIEnv *e, jobject o, jint p1, jint p2, jint p3, jint p4, jint p5,
	jint p6, jint p7, jint p8, jint p9, jint p10, jint p11, jint p12, jint p13, jint p14, jint p15,
	jint p16, jint p17, jint p18) { RI(0, "IIIIIIIIIIIIIIIIII", p1, p2, p3, p4, p5, p6, p7, p8, p9,
	p10, p11, p12, p13, p14, p15, p16, p17, p18); }
NC(jint, JNISetError)(JNIEnv *e, jobject o, jint p1) { RI(0, "I", p1); }
NC(jint, JNIAddData)(JNIEnv *e, jobject o, jint p1, jstring p2, jstring p3, jstring p4, jstring p5)
	{ RI(0, "ISSSS", p1, p2, p3, p4, p5); }
NC(jint, JNIAddData2)(JNIEnv *e, jobject o, jint p1, jstring p2, jstring p3, jstring p4, jstring p5,
	jint p6) { RI(0, "ISSSSI", p1, p2, p3, p4, p5, p6); }
NC(jint, JNIProblem)(JNIEnv *e, jobject o, jstring p1, jstring p2) { RI(0, "SS", p1, p2); }
NC(jint, JNIProblem2)(JNIEnv *e, jobject o, jstring p1, jint p2, jstring p3, jstring p4) { RI(0,
	"SISS", p1, p2, p3, p4); }
NC(jint, JNIPromotion)(JNIEnv *e, jobject o, jint p1, jstring p2, jint p3, jint p4, jint p5) { RI(0,
	"ISIII", p1, p2, p3, p4, p5); }
NC(jint, JNISleepModeStatus)(JNIEnv *e, jclass c, jstring p1, jstring p2) { RI(0, "SS", p1, p2); }
NC(jint, JNICatLog)(JNIEnv *e, jobject o, jstring p1, jstring p2) { RI(0, "SS", p1, p2); }
NC(jint, JNIGetServiceStatus)(JNIEnv *e, jobject o, jstring p1) { RI(0, "S", p1); }
