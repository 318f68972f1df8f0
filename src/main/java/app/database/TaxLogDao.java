package app.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import kz.valtavan.aparupassenger.model.database.TaxLog;

/**
 * The tax_logs table: taximeter events with the position they happened at.
 */
@Dao
public interface TaxLogDao {
    @Query("SELECT * FROM tax_logs")
    List<TaxLog> getAll();

    @Insert
    void insert(TaxLog taxLog);

    @Query("DELETE FROM tax_logs WHERE id = :id")
    void deleteById(int id);
}
