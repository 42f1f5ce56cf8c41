package info.soltaro.advancedAudioStream.BackEnd;

import a.a.c.b.d_2;

/**
 * Holds no code; the schema, table checks and open setup for DeviceSaved are in AppDatabase_Impl.
 */
public abstract class AppDatabase extends d_2 {
}
