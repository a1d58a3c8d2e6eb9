// Stand-in for Firebase Realtime Database's DatabaseError (not served here): the in-process
// tree never cancels a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
