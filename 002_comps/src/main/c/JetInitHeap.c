/*
 * The JNI layer of com.raltetor.jeda.comps.JetInitHeap: each native hands the call to the MGLS runtime's
 * C API and converts the answer. 001_comps's class has a subset of these natives, so this serves it too.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "com_raltetor_jeda_comps_JetInitHeap.h"
#include "mgls.h"

#define OUTER "com/raltetor/jeda/comps/JetInitHeap"
#define NATIVE( name ) Java_com_raltetor_jeda_comps_JetInitHeap_##name
#define J( type, name, ... ) JNIEXPORT type JNICALL NATIVE( name )( JNIEnv *env, jobject self, ##__VA_ARGS__ )

/* a C copy of a Java string, null staying NULL; the caller frees it */
static char *cstr( JNIEnv *env, jstring s ) {
	if ( !s )
		return NULL;
	const char *utf = (*env)->GetStringUTFChars( env, s, NULL );
	char *copy = strdup( utf );
	(*env)->ReleaseStringUTFChars( env, s, utf );
	return copy;
}

static jstring jstr( JNIEnv *env, const char *s ) {
	return s ? (*env)->NewStringUTF( env, s ) : NULL;
}

/* the runtime's list of ids as an int[] */
static jintArray ids( JNIEnv *env, enum mgls_ids which, int arg ) {
	const int *values;
	int n = mgls_ids( which, arg, &values );
	jintArray array = (*env)->NewIntArray( env, n );
	(*env)->SetIntArrayRegion( env, array, 0, n, values );
	return array;
}

/* the constant of the inner enum with that ordinal; -1 gives null */
static jobject constant( JNIEnv *env, const char *name, int ordinal ) {
	char sig[100];
	if ( ordinal < 0 )
		return NULL;
	snprintf( sig, sizeof sig, "()[L%s;", name );
	jclass cls = (*env)->FindClass( env, name );
	jobjectArray all = (*env)->CallStaticObjectMethod( env, cls, (*env)->GetStaticMethodID( env, cls, "values", sig ) );
	return (*env)->GetObjectArrayElement( env, all, ordinal );
}

/* an array of n objects of the inner class, and its private constructor taking the outer object and args */
static jobjectArray objects( JNIEnv *env, const char *name, const char *args, int n, jclass *cls, jmethodID *init ) {
	char sig[200];
	snprintf( sig, sizeof sig, "(L" OUTER ";%s)V", args );
	*cls = (*env)->FindClass( env, name );
	*init = (*env)->GetMethodID( env, *cls, "<init>", sig );
	return (*env)->NewObjectArray( env, n, *cls, NULL );
}

static jboolean setPath( JNIEnv *env, enum mgls_path which, jstring value ) {
	char *v = cstr( env, value );
	jboolean ok = mgls_set_path( which, v );
	free( v );
	return ok;
}

J( void, init ) { mgls_init(); }

J( jlong, initHeapAttrs, jint heap, jstring name, jstring attr, jint attr_val ) {
	char *n = cstr( env, name ), *a = cstr( env, attr );
	jlong id = mgls_checkout( heap, n, a, attr_val, 1 );
	free( n );
	free( a );
	return id;
}

J( jlong, initHeap, jint heap, jstring name ) { return NATIVE( initHeapAttrs )( env, self, heap, name, NULL, 0 ); }

J( jlong, initQuantityHeap, jint checkout, jstring name, jint quantity ) {
	char *n = cstr( env, name );
	jlong id = mgls_checkout( checkout, n, NULL, 0, quantity );
	free( n );
	return id;
}

J( jlong, initQueueAttrs, jlong transId, jint type, jstring name, jstring attr, jint value ) {
	char *n = cstr( env, name ), *a = cstr( env, attr );
	jlong id = mgls_queue( transId, type, n, a, value );
	free( n );
	free( a );
	return id;
}

J( jlong, initQueue, jlong transId, jint type, jstring name ) {
	return NATIVE( initQueueAttrs )( env, self, transId, type, name, NULL, 0 );
}

J( jboolean, checkHeapAttrs, jint heap, jstring name, jstring attr ) {
	char *n = cstr( env, name ), *a = cstr( env, attr );
	jboolean ok = mgls_check( heap, n, a );
	free( n );
	free( a );
	return ok;
}

J( jboolean, checkHeap, jint heap, jstring name ) { return NATIVE( checkHeapAttrs )( env, self, heap, name, NULL ); }

J( jobject, checkInuseHeapAttrs, jint index, jstring name, jstring attr ) {
	char *n = cstr( env, name ), *a = cstr( env, attr );
	int check = mgls_check_inuse( index, n, a );
	free( n );
	free( a );
	return constant( env, OUTER "$Mgls_check", check );
}

J( jobject, checkInuseHeap, jint index, jstring name ) {
	return NATIVE( checkInuseHeapAttrs )( env, self, index, name, NULL );
}

J( jobject, cExistsHeap, jint checkout ) { return constant( env, OUTER "$Mgls_exists", mgls_exists( checkout ) ); }

J( jboolean, releaseLicenses, jlong transId ) { return mgls_release( transId, 0 ); }

J( jboolean, releaseQuantity, jlong id, jint quantity ) { return mgls_release( id, quantity ); }

J( jboolean, cleanHeap ) { return mgls_clean(); }

J( jint, cInstallHeapInterruptHandler, jint action, jint sig, jint queueingTime ) {
	return mgls_interrupt( action, sig, queueingTime );
}

J( jboolean, heapConnectionOK ) { return mgls_connected(); }

J( jintArray, heapCandidates, jint candidate ) { return ids( env, MGLS_CANDIDATES, candidate ); }

J( jintArray, containsHeap, jint index ) { return ids( env, MGLS_CONTAINS, index ); }

J( jintArray, listHeap ) { return ids( env, MGLS_LIST, 0 ); }

J( jintArray, memberHeap, jint index ) { return ids( env, MGLS_MEMBERS, index ); }

J( jobjectArray, heapLost ) {
	const struct mgls_lost *l;
	int n = mgls_lost( &l );
	jclass cls;
	jmethodID init;
	jobjectArray array = objects( env, OUTER "$MglsLostFeatures", "Ljava/lang/String;Ljava/lang/String;ZIJ", n, &cls, &init );
	for( int i = 0; i < n; i++ )
		(*env)->SetObjectArrayElement( env, array, i, (*env)->NewObject( env, cls, init, self,
			jstr( env, l[i].feature ), jstr( env, l[i].server ), l[i].dongle_lost,
			l[i].retry_count, (jlong) l[i].duration ) );
	return array;
}

J( jobjectArray, ferrsHeap ) {
	const struct mgls_flex_err *f;
	int n = mgls_ferrs( &f );
	jclass cls;
	jmethodID init;
	jobjectArray array = objects( env, OUTER "$Mgls_FLEX_err", "Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;", n, &cls, &init );
	for( int i = 0; i < n; i++ )
		(*env)->SetObjectArrayElement( env, array, i, (*env)->NewObject( env, cls, init, self,
			jstr( env, f[i].req ), jstr( env, f[i].act ), f[i].stat, jstr( env, f[i].server ), jstr( env, f[i].err ) ) );
	return array;
}

J( jobjectArray, infoHeap ) {
	const struct mgls_licinfo *l;
	int n = mgls_info( &l );
	jclass cls;
	jmethodID init;
	jobjectArray array = objects( env, OUTER "$Mgls_licinfo", "Ljava/lang/String;IILjava/lang/String;IILjava/lang/String;IILjava/lang/String;", n, &cls, &init );
	for( int i = 0; i < n; i++ )
		(*env)->SetObjectArrayElement( env, array, i, (*env)->NewObject( env, cls, init, self,
			jstr( env, l[i].name ), l[i].type, l[i].expire, jstr( env, l[i].serial ),
			l[i].count, l[i].id, jstr( env, l[i].hostid ), l[i].year, l[i].month, jstr( env, l[i].location ) ) );
	return array;
}

J( jint, whichHeap, jlong transId ) { return mgls_which( transId ); }

J( jlong, getFeatureTimeoutHeap, jlong transId ) { return mgls_timeout( transId ); }

J( jint, getHeapExpiration ) { return mgls_expiration(); }

J( jint, cGetHeapType ) { return mgls_type(); }

J( jint, getHeapPid, jstring path ) {
	char *p = cstr( env, path );
	int pid = mgls_pid( p );
	free( p );
	return pid;
}

J( jlong, countHeap, jint flag, jstring name, jlong ref ) {
	char *n = cstr( env, name );
	jlong count = mgls_count( flag, n, ref );
	free( n );
	return count;
}

J( jstring, getHeapName, jint index ) { return jstr( env, mgls_name( index ) ); }

J( jstring, getHeapDisplay ) { return jstr( env, mgls_display() ); }

J( jlong, getHeapMaxTimeout ) { return mgls_get_mode( MGLS_MAX_TIMEOUT ); }

J( jstring, getLasterror ) { return jstr( env, mgls_lasterror() ); }

J( jobject, getHeapErrno ) { return constant( env, OUTER "$Mgls_errno", mgls_errno() ); }

J( jboolean, setLibPath, jstring libPath ) { return setPath( env, MGLS_LIB_PATH, libPath ); }

J( jboolean, setPkginfoPath, jstring pkginfoPath ) { return setPath( env, MGLS_PKGINFO_PATH, pkginfoPath ); }

J( jstring, getPkginfoPath ) { return jstr( env, mgls_get_path( MGLS_PKGINFO_PATH ) ); }

J( jboolean, setHeapPath, jstring heapPath ) { return setPath( env, MGLS_LICENSE_PATH, heapPath ); }

J( jstring, getHeapPath ) { return jstr( env, mgls_get_path( MGLS_LICENSE_PATH ) ); }

J( jboolean, setHeapErrMsgPrefix, jstring msg ) { return setPath( env, MGLS_ERR_PREFIX, msg ); }

J( jstring, getHeapErrMsgPrefix ) { return jstr( env, mgls_get_path( MGLS_ERR_PREFIX ) ); }

J( jboolean, setHeapEnvIncludeLicenses, jstring includeLicenses ) {
	return setPath( env, MGLS_INCLUDE_LICENSES, includeLicenses );
}

J( jstring, getHeapEnvIncludeLicenses ) { return jstr( env, mgls_get_path( MGLS_INCLUDE_LICENSES ) ); }

J( jboolean, setHeapEnvExcludeLicenses, jstring excludeLicenses ) {
	return setPath( env, MGLS_EXCLUDE_LICENSES, excludeLicenses );
}

J( jstring, getHeapEnvExcludeLicenses ) { return jstr( env, mgls_get_path( MGLS_EXCLUDE_LICENSES ) ); }

J( jboolean, setBatchMode ) { return mgls_set_mode( MGLS_BATCH, 1 ); }

J( jboolean, setNoErrMsgMode ) { return mgls_set_mode( MGLS_NO_ERR_MSG, 1 ); }

J( jboolean, setMultipleCounts ) { return mgls_set_mode( MGLS_MULTIPLE_COUNTS, 1 ); }

J( jboolean, cSetMultipleCounts, jint flag ) { return mgls_set_mode( MGLS_MULTIPLE_COUNTS, flag ); }

J( jboolean, getMultipleCounts ) { return mgls_get_mode( MGLS_MULTIPLE_COUNTS ) != 0; }

J( jboolean, setLicPerInvoke ) { return mgls_set_mode( MGLS_LIC_PER_INVOKE, 1 ); }

J( jboolean, cSetLicPerInvoke, jint flag ) { return mgls_set_mode( MGLS_LIC_PER_INVOKE, flag ); }

J( jboolean, getLicPerInvoke ) { return mgls_get_mode( MGLS_LIC_PER_INVOKE ) != 0; }

J( jboolean, setHeapControlDefault ) { return mgls_set_mode( MGLS_CONTROL_EXPLICIT, 0 ); }

J( jboolean, setHeapControlExplicit ) { return mgls_set_mode( MGLS_CONTROL_EXPLICIT, 1 ); }

J( jboolean, setHeapVfork ) { return mgls_set_mode( MGLS_VFORK, 1 ); }

J( jboolean, getHeapVfork ) { return mgls_get_mode( MGLS_VFORK ) != 0; }

J( jboolean, setHeapLicenseSearch ) { return mgls_set_mode( MGLS_LICENSE_SEARCH, 1 ); }

J( jboolean, getHeapLicenseSearch ) { return mgls_get_mode( MGLS_LICENSE_SEARCH ) != 0; }

J( jboolean, setPollingException, jint action, jint enable ) {
	return mgls_set_mode( MGLS_POLL_ACTION, action ) && mgls_set_mode( MGLS_POLL_ENABLE, enable );
}

J( jboolean, setHeapQueue, jobject queue ) {
	jclass cls = (*env)->GetObjectClass( env, queue );
	return mgls_set_mode( MGLS_QUEUE, (*env)->CallIntMethod( env, queue, (*env)->GetMethodID( env, cls, "ordinal", "()I" ) ) );
}

J( jboolean, installHeapInterruptHandler ) { return mgls_set_mode( MGLS_INTERRUPT, 1 ); }
