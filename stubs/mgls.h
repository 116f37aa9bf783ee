/*
 * Stand-in for the MGLS licence runtime's C API: the real runtime (a licence server and its client
 * library) cannot be had here. Written from what the JNI layer calls; it refuses every licence.
 * Error numbers are the ordinals of JetInitHeap.Mgls_errno.
 */
#ifndef MGLS_H
#define MGLS_H

enum mgls_path { MGLS_LIB_PATH, MGLS_PKGINFO_PATH, MGLS_LICENSE_PATH, MGLS_ERR_PREFIX,
	MGLS_INCLUDE_LICENSES, MGLS_EXCLUDE_LICENSES, MGLS_PATHS };

enum mgls_mode { MGLS_BATCH, MGLS_NO_ERR_MSG, MGLS_MULTIPLE_COUNTS, MGLS_LIC_PER_INVOKE, MGLS_CONTROL_EXPLICIT,
	MGLS_VFORK, MGLS_LICENSE_SEARCH, MGLS_POLL_ACTION, MGLS_POLL_ENABLE, MGLS_QUEUE, MGLS_INTERRUPT,
	MGLS_MAX_TIMEOUT, MGLS_MODES };

enum mgls_ids { MGLS_CANDIDATES, MGLS_CONTAINS, MGLS_LIST, MGLS_MEMBERS };

struct mgls_lost { const char *feature, *server; int dongle_lost, retry_count; long duration; };

struct mgls_flex_err { const char *req, *act; int stat; const char *server, *err; };

struct mgls_licinfo { const char *name; int type, expire; const char *serial; int count, id;
	const char *hostid; int year, month; const char *location; };

void mgls_init( void );
int mgls_set_path( enum mgls_path which, const char *value );
const char *mgls_get_path( enum mgls_path which );
int mgls_set_mode( enum mgls_mode which, int value );
int mgls_get_mode( enum mgls_mode which );

/* checkouts and queues answer a transaction id, or -1 when refused */
long mgls_checkout( int type, const char *feature, const char *attr, int value, int quantity );
long mgls_queue( long id, int type, const char *feature, const char *attr, int value );
int mgls_check( int type, const char *feature, const char *attr );
int mgls_check_inuse( int index, const char *feature, const char *attr ); /* ordinal of Mgls_check */
int mgls_exists( int checkout ); /* ordinal of Mgls_exists, -1 on error */
int mgls_release( long id, int quantity );
int mgls_clean( void );
int mgls_interrupt( int action, int sig, int queueing_time ); /* 0, or -1 for no signal number */

/* what is held: lists give their length and point *out at their items */
int mgls_connected( void );
int mgls_ids( enum mgls_ids which, int arg, const int **out );
int mgls_lost( const struct mgls_lost **out );
int mgls_ferrs( const struct mgls_flex_err **out );
int mgls_info( const struct mgls_licinfo **out );
int mgls_which( long id );
long mgls_timeout( long id );
int mgls_expiration( void );
int mgls_type( void );
int mgls_pid( const char *path );
long mgls_count( int flag, const char *feature, long ref );
const char *mgls_name( int index );
const char *mgls_display( void );
const char *mgls_lasterror( void );
int mgls_errno( void );

#endif
