/*
 * Abstract Room database type; AppDatabase_Impl supplies its table setup and change tracking.
 */
package info.soltaro.advancedAudioStream.BackEnd;

import android.arch.persistence.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
}
