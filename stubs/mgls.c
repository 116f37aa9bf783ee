/*
 * Stand-in for the MGLS licence runtime (a licence server and its client library, which cannot be had
 * here), compiled into libJetInitHeap.so in its place. It keeps the paths and modes it is given and gives
 * them back, and it refuses every licence: no setting, path or call makes it grant one.
 */
#include <signal.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "mgls.h"

/* ordinals of JetInitHeap.Mgls_errno and Mgls_queue, and JetInitHeap.MGLS_MAX_TIMEOUT_DEFAULT */
enum { LICENSE_REQUEST_FAILED = 12, NO_LICENSE_SOURCE = 18, TRANS_ID_NOT_FOUND = 32, OK = 53, QUEUE_DEFAULT = 1,
	MAX_TIMEOUT_DEFAULT = 900 };

static char *paths[MGLS_PATHS];
static int modes[MGLS_MODES];
static int err;
static char message[1024], requested[256], server[512], flex_message[1024];
static struct mgls_flex_err flex = { requested, NULL, -1, server, flex_message };
static int flex_count;

void mgls_init( void ) {
	err = OK;
	modes[MGLS_QUEUE] = QUEUE_DEFAULT;
	modes[MGLS_MAX_TIMEOUT] = MAX_TIMEOUT_DEFAULT;
}

int mgls_set_path( enum mgls_path which, const char *value ) {
	free( paths[which] );
	paths[which] = value ? strdup( value ) : NULL;
	return 1;
}

const char *mgls_get_path( enum mgls_path which ) { return paths[which]; }

int mgls_set_mode( enum mgls_mode which, int value ) {
	modes[which] = value;
	return 1;
}

int mgls_get_mode( enum mgls_mode which ) { return modes[which]; }

/* records an error: its number and its message behind the prefix, printed unless told not to */
static void fail( int number, const char *format, ... ) {
	char text[900];
	va_list args;
	va_start( args, format );
	vsnprintf( text, sizeof text, format, args );
	va_end( args );
	snprintf( message, sizeof message, "%s%s", paths[MGLS_ERR_PREFIX] ? paths[MGLS_ERR_PREFIX] : "", text );
	err = number;
	if ( !modes[MGLS_NO_ERR_MSG] )
		fprintf( stderr, "%s\n", message );
}

/* every request ends here: the refusal is also the one FLEX error */
static long refuse( const char *feature ) {
	const char *path = paths[MGLS_LICENSE_PATH];
	snprintf( requested, sizeof requested, "%s", feature ? feature : "" );
	snprintf( server, sizeof server, "%s", path ? path : "" );
	fail( path ? LICENSE_REQUEST_FAILED : NO_LICENSE_SOURCE, "no licence for feature %s (licence path: %s)",
		requested, path ? path : "none set" );
	snprintf( flex_message, sizeof flex_message, "%s", message );
	flex_count = 1;
	return -1;
}

long mgls_checkout( int type, const char *feature, const char *attr, int value, int quantity ) {
	return refuse( feature );
}

long mgls_queue( long id, int type, const char *feature, const char *attr, int value ) {
	return refuse( feature );
}

int mgls_check( int type, const char *feature, const char *attr ) { return 0; }

int mgls_check_inuse( int index, const char *feature, const char *attr ) { return 0; }

int mgls_exists( int checkout ) {
	if ( paths[MGLS_LICENSE_PATH] )
		return 1;
	fail( NO_LICENSE_SOURCE, "no licence path is set" );
	return -1;
}

int mgls_release( long id, int quantity ) {
	fail( TRANS_ID_NOT_FOUND, "transaction %ld was never granted", id );
	return 0;
}

int mgls_clean( void ) { return 1; }

int mgls_interrupt( int action, int sig, int queueing_time ) {
	if ( sig <= 0 || sig >= NSIG )
		return -1;
	modes[MGLS_INTERRUPT] = 1;
	return 0;
}

int mgls_connected( void ) { return 0; }

int mgls_ids( enum mgls_ids which, int arg, const int **out ) {
	*out = NULL;
	return 0;
}

int mgls_lost( const struct mgls_lost **out ) {
	*out = NULL;
	return 0;
}

int mgls_ferrs( const struct mgls_flex_err **out ) {
	*out = &flex;
	return flex_count;
}

int mgls_info( const struct mgls_licinfo **out ) {
	*out = NULL;
	return 0;
}

int mgls_which( long id ) { return -1; }

long mgls_timeout( long id ) { return -1; }

int mgls_expiration( void ) { return -1; }

int mgls_type( void ) { return -1; }

int mgls_pid( const char *path ) { return -1; }

long mgls_count( int flag, const char *feature, long ref ) { return 0; }

const char *mgls_name( int index ) { return NULL; }

const char *mgls_display( void ) { return getenv( "DISPLAY" ); }

const char *mgls_lasterror( void ) { return message; }

int mgls_errno( void ) { return err; }
