/*
 * Provides one process-wide Room database holding location and tax log tables.
 * Companion.getDatabase() builds it lazily under a lock on the companion and caches it in a
 * volatile static field, and getInstance() and get() both delegate to it. The builder allows
 * queries on the main thread and falls back to destructive migration, so a schema version mismatch
 * wipes the stored logs instead of failing.
 */
package kz.valtavan.aparupassenger.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.database.LocationLogDao;
import app.database.TaxLogDao;

import java.io.File;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public abstract class ValtavanDataBase extends RoomDatabase {
    public abstract LocationLogDao locationLogDao();
    public abstract TaxLogDao taxLogDao();


    private static final String databaseName = "aparudatabase";

    public static final Companion companion = new Companion();

    private static volatile ValtavanDataBase instance = null;

    /**
     * The shared database, the same as companion.getDatabase().
     */
    public static ValtavanDataBase getInstance() {
        return companion.getDatabase();
    }

    public static ValtavanDataBase get() {
        return companion.getDatabase();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Each call takes the lock before reading instance, so two threads can never build two
         * databases; once built, the same object is returned to every caller.
         */
        public final ValtavanDataBase getDatabase() {
            ValtavanDataBase database;
            synchronized (this) {
                database = instance;
                if (database == null) {
                    database = Room.databaseBuilder(ValtavanApplication.getContext(), ValtavanDataBase.class, databaseName).allowMainThreadQueries().fallbackToDestructiveMigration().build();
                    instance = database;
                }
            }
            return database;
        }

        // Returns the database file only if it exists and is not empty.
        public final File getDatabaseFile() {
            // The path comes from the context's database directory, so this check works without
            // opening the database first.
            File databaseFile = ValtavanApplication.getContext().getDatabasePath(ValtavanDataBase.databaseName);
            File exportedFile = !databaseFile.exists() || !databaseFile.isFile() || databaseFile.length() <= 0L ? null : databaseFile;
            return exportedFile;
        }
    }
}
