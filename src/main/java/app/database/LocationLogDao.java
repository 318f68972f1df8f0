package app.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import kz.valtavan.aparupassenger.model.database.LocationLog;

/**
 * The location_logs table: saved positions waiting to be sent with a log upload.
 */
@Dao
public interface LocationLogDao {
    @Query("SELECT * FROM location_logs")
    List<LocationLog> getAll();

    @Insert
    void insert(LocationLog locationLog);

    @Query("DELETE FROM location_logs WHERE id = :id")
    void deleteById(int id);
}
