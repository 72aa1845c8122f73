/*
 * Stores hotels in a local SQLite table through ORMLite and tells observers when one is added or
 * removed. The static initialize(Context) creates the one shared instance through
 * OpenHelperManager and then builds the add and remove notifiers, so it must run before observers
 * are registered or hotels are added or removed. destroy() releases the instance so initialize can
 * run again. Every data call goes through a DAO fetched on first use, and a failure comes back as
 * false or null instead of an exception.
 */
package com.elnotor.coral.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.elnotor.coral.model.CoralSimpleHotel;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final String TAG = getClass().getSimpleName();

    private static final String DATABASE_NAME = "coral.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<CoralSimpleHotel, Integer> mSimpleHotelDao = null;

    private static DatabaseHelper mInstance = null;

    private DatabaseNotifier mAddNotifier;
    private DatabaseNotifier mRemoveNotifier;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "onCreate");
            // An SQLException becomes a RuntimeException, so a failed table creation stops the
            // database from opening.
            TableUtils.createTable(connectionSource, CoralSimpleHotel.class);
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(TAG, "onUpgrade");
            // The true flag ignores drop errors, for example a missing table. Every stored hotel
            // is lost before the table is created again.
            TableUtils.dropTable(connectionSource, CoralSimpleHotel.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetched on first use and cached. A failed fetch leaves null, which callers treat as no
     * database, and the next call tries again.
     */
    protected Dao<CoralSimpleHotel, Integer> getSimpleHotelDao() {
        if (mSimpleHotelDao == null) {
            try {
                mSimpleHotelDao = getDao(CoralSimpleHotel.class);
            } catch (SQLException e) {
            }
        }
        return mSimpleHotelDao;
    }

    @Override
    public void close() {
        super.close();
        // Clearing the cache makes the next getSimpleHotelDao() fetch a fresh DAO instead of
        // reusing one tied to the closed helper.
        mSimpleHotelDao = null;
    }

    public void initialize() {
        mAddNotifier = new DatabaseNotifier();
        mRemoveNotifier = new DatabaseNotifier();
    }

    public void registerAddingHotelObserver(Observer observer) {
        mAddNotifier.addObserver(observer);
    }

    public void unregisterAddingHotelObserver(Observer observer) {
        mAddNotifier.deleteObserver(observer);
    }

    public void registerRemovingHotelObserver(Observer observer) {
        mRemoveNotifier.addObserver(observer);
    }

    public void unregisterRemovingHotelObserver(Observer observer) {
        mRemoveNotifier.deleteObserver(observer);
    }

    /**
     * Returns false both when the id is absent and when there is no DAO or the lookup fails.
     */
    public boolean hasHotel(int hotelId) {
        boolean result = false;
        Dao<CoralSimpleHotel, Integer> dao = getSimpleHotelDao();
        if (dao == null) {
            return result;
        }

        try {
            result = dao.idExists(hotelId);
        } catch (SQLException e) {
        }

        return result;
    }

    public boolean addSimpleHotel(CoralSimpleHotel simpleHotel) {
        boolean result = false;
        if (simpleHotel == null) {
            return result;
        }

        Dao<CoralSimpleHotel, Integer> dao = getSimpleHotelDao();
        if (dao == null) {
            return result;
        }

        try {
            // Called before the insert, so whatever it sets on the hotel becomes part of the
            // stored row.
            simpleHotel.prepareToAddToDatabase();
            // A row with the same id is left as it was, yet observers are still notified and true
            // is returned.
            dao.createIfNotExists(simpleHotel);
            // Observable only notifies after setChanged(), which DatabaseNotifier makes public for
            // this call. On an SQLException neither step runs.
            mAddNotifier.setChanged();
            mAddNotifier.notifyObservers(simpleHotel);
            result = true;
        } catch (SQLException e) {
        }

        return result;
    }

    public boolean removeSimpleHotel(CoralSimpleHotel simpleHotel) {
        boolean result = false;
        if (simpleHotel == null) {
            // nothing to remove counts as success
            return true;
        }

        Dao<CoralSimpleHotel, Integer> dao = getSimpleHotelDao();
        if (dao == null) {
            return result;
        }

        try {
            // The count of deleted rows is not checked, so an id with no row still returns true
            // and notifies observers.
            dao.deleteById(simpleHotel.getId());
            result = true;
            mRemoveNotifier.setChanged();
            mRemoveNotifier.notifyObservers(simpleHotel);
        } catch (SQLException e) {
        }

        return result;
    }

    /**
     * Each map entry becomes a condition on the column named by its key, joined with AND.
     * "concepts" is a LIKE pattern, with its own wildcards, matched against the column with a ';'
     * put in front, so every id in it stands between two ';'s. Every other key is an exact match.
     * A null or empty map returns all rows. Returns null on any failure or when there is no DAO.
     */
    public List<CoralSimpleHotel> queryForSimpleHotels(Map<String, Object> kvs) {
        Dao<CoralSimpleHotel, Integer> dao = getSimpleHotelDao();
        try {
            if (dao != null) {
                List<CoralSimpleHotel> hotels = null;
                if (kvs != null && kvs.size() > 0) {
                    QueryBuilder<CoralSimpleHotel, Integer> qb = dao.queryBuilder();

                    boolean isFirst = true;
                    Where<CoralSimpleHotel, Integer> where = qb.where();
                    for (Map.Entry<String, Object> entry : kvs.entrySet()) {
                        // and() joins the previous condition to the next one, in the map's
                        // iteration order. For example, two entries give stars = 5 AND (';' ||
                        // concepts) LIKE '%;12;%'.
                        if (!isFirst) {
                            where.and();
                        } else {
                            isFirst = false;
                        }
                        // With the ';' prefix, a stored 12;15; is compared as ;12;15;, so the
                        // pattern %;12;% also finds the first id.
                        if (entry.getKey().equals("concepts")) {
                            where.raw("(';' || concepts) LIKE ?", new SelectArg(SqlType.STRING, entry.getValue()));
                        } else {
                            where.eq(entry.getKey(), entry.getValue());
                        }
                    }

                    PreparedQuery<CoralSimpleHotel> pq = qb.prepare();
                    hotels = dao.query(pq);
                } else {
                    hotels = dao.queryForAll();
                }

                for (CoralSimpleHotel hotel : hotels) {
                    // fetchFromDatabase is called on every row before the list is returned, on
                    // both query paths.
                    hotel.fetchFromDatabase();
                }
                return hotels;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Observers receive the notifier as the Observable argument of update(). Comparing by identity
     * tells an add event from a remove event.
     */
    public boolean isAddNotifier(Observable observable) {
        return mAddNotifier == observable;
    }

    public boolean isRemoveNotifier(Observable observable) {
        return mRemoveNotifier == observable;
    }

    public static void initialize(Context cxt) {
        // Later calls are ignored until destroy() clears the instance.
        if (mInstance == null) {
            mInstance = OpenHelperManager.getHelper(cxt, DatabaseHelper.class);
            mInstance.initialize();
        }
    }

    public static void destroy() {
        if (mInstance != null) {
            OpenHelperManager.releaseHelper();
            mInstance = null;
        }
    }

    /**
     * Null before initialize(Context) runs and after destroy().
     */
    public static DatabaseHelper getInstance() {
        return mInstance;
    }

    /**
     * Exists only to widen Observable.setChanged(), which is protected, so the helper can mark a
     * change before calling notifyObservers.
     */
    private class DatabaseNotifier extends Observable {

        @Override
        public void setChanged() {
            super.setChanged();
        }
    }
}
