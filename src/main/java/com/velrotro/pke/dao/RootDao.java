/*
 * Wraps one SQLite database opened through an anonymous SQLiteOpenHelper and maps table rows to
 * plain objects by reflection, pairing each column with a non-static field whose name matches it
 * regardless of case. open must run first; before it and after close, the query, insert, update
 * and delete methods return an empty list, -1 or 0 without touching the database. Reads go through
 * query, which builds one object per row with the no-argument constructor. Writes go through
 * toValues, which reads the table's column names and copies matching field values into
 * ContentValues.
 */
package com.velrotro.pke.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*********************************************************************
 ** 功能：SQLite基础操作。表中的一行与model对象按列名和字段名互相转换
 *********************************************************************/
public class RootDao {
	private Context context;
	private SQLiteOpenHelper helper;
	/** 打开后才有值，close后为null */
	private SQLiteDatabase db;

	public RootDao(Context context) {
		this.context = context;
	}

	/**
	 * 描述：打开数据库，新建数据库时执行建表语句
	 * 
	 * @param dbName
	 *            数据库名
	 * @param creates
	 *            建表语句
	 * @param authorityCreate
	 *            权限表的建表语句，不在creates中时也在建库时执行
	 */
	public void open(String dbName, final String[] creates, final String authorityCreate) {
		// A second open on an already open instance is ignored, so the dbName and statements of
		// that call have no effect.
		if (db != null) {
			return;
		}
		helper = new SQLiteOpenHelper(context, dbName, null, DBContent.DB_VERSION) {

			@Override
			public void onCreate(SQLiteDatabase database) {
				for (String create : creates) {
					database.execSQL(create);
				}
				// Runs the authority statement only when it is not already one of creates, so
				// onCreate does not execute it twice; Arrays.asList compares with equals, so only
				// an identical string counts as a duplicate.
				if (authorityCreate != null && !Arrays.asList(creates).contains(authorityCreate)) {
					database.execSQL(authorityCreate);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
				// 只有一个版本
			}
		};
		// getWritableDatabase creates or opens the file here, and for a new database this is when
		// onCreate runs; an error from it propagates to the caller and leaves db null.
		db = helper.getWritableDatabase();
	}

	public void close() {
		if (helper != null) {
			helper.close();
		}
		// Clearing both references lets a later open build a fresh helper, since open only checks
		// db.
		helper = null;
		db = null;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * 描述：按orderBy排序查询表中所有行
	 * 
	 * @return 每行一个clazz对象
	 */
	public List<Object> queryAllDataOrderBy(String table, Class<?> clazz, String orderBy) {
		return query(table, clazz, null, orderBy);
	}

	/**
	 * 描述：查询满足条件的行
	 * 
	 * @param condition
	 *            where子句，如"sqlId = 1"
	 * @return 每行一个clazz对象
	 */
	public List<Object> queryOneData(String table, Class<?> clazz, String condition) {
		return query(table, clazz, condition, null);
	}

	/**
	 * 描述：插入一行，keyColumn（自增主键）不写入
	 * 
	 * @return 新行的id，失败时为-1
	 */
	public long insert(String table, Object object, String keyColumn) {
		if (db == null) {
			return -1;
		}
		// toValues is reached only when db is open, because it queries db for the column names.
		return db.insert(table, null, toValues(table, object, keyColumn));
	}

	/**
	 * 描述：删除column等于id的行
	 * 
	 * @return 删除的行数
	 */
	public long deleteOneData(String table, String column, int id) {
		if (db == null) {
			return 0;
		}
		// The id is bound as a query argument, while table and column are concatenated into the
		// SQL text.
		return db.delete(table, column + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 描述：用object的字段更新column等于id的行，column本身不变
	 * 
	 * @return 更新的行数
	 */
	public long updateOneData(String table, String column, int id, Object object) {
		if (db == null) {
			return 0;
		}
		// column is also passed as the skip column, so its field is not written and the key stays
		// unchanged; with column sqlId and id 5, only the row whose sqlId is 5 receives the other
		// field values.
		return db.update(table, toValues(table, object, column), column + " = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 描述：删除表中所有行
	 * 
	 * @return 删除的行数
	 */
	public long deleteAllData(String table) {
		if (db == null) {
			return 0;
		}
		// where为"1"时delete返回删除的行数
		return db.delete(table, "1", null);
	}

	/**
	 * The cursor's columns decide which fields are set: a column with no matching field, or a NULL
	 * value, leaves that field at its constructor default. An exception, for example from a class
	 * without an accessible no-argument constructor, is printed and ends the loop, so the caller
	 * receives the rows built so far; the finally block closes the cursor on both paths.
	 */
	private List<Object> query(String table, Class<?> clazz, String selection, String orderBy) {
		List<Object> list = new ArrayList<Object>();
		if (db == null) {
			return list;
		}
		Cursor cursor = db.query(table, null, selection, null, null, null, orderBy);
		try {
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				Object object = clazz.newInstance();
				for (int i = 0; i < columns.length; i++) {
					Field field = findField(clazz, columns[i]);
					if (field != null && !cursor.isNull(i)) {
						setField(object, field, cursor, i);
					}
				}
				list.add(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 对象中与表的列同名的字段，skipColumn除外 */
	private ContentValues toValues(String table, Object object, String skipColumn) {
		ContentValues values = new ContentValues();
		// The limit "0" returns no rows but still gives the column names of the table.
		Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
		String[] columns = cursor.getColumnNames();
		cursor.close();
		for (String column : columns) {
			Field field = findField(object.getClass(), column);
			// Object fields without a column are skipped too, because the loop walks the table's
			// columns, not the object's fields.
			if (field == null || column.equalsIgnoreCase(skipColumn)) {
				continue;
			}
			try {
				Object value = field.get(object);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Integer) {
					values.put(column, (Integer) value);
				} else if (value instanceof Long) {
					values.put(column, (Long) value);
				} else if (value instanceof Double) {
					values.put(column, (Double) value);
				} else if (value instanceof Boolean) {
					// Booleans are stored as 1 or 0, matching setField, which reads any non-zero
					// integer as true; a value of another type is stored as its toString text.
					values.put(column, (Boolean) value ? 1 : 0);
				} else {
					values.put(column, value.toString());
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	/**
	 * Searches only the fields declared by clazz itself, not inherited ones, skips static and
	 * synthetic fields, and returns the first name equal to the column ignoring case, made
	 * accessible so private fields can be read and written.
	 */
	private Field findField(Class<?> clazz, String column) {
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
					&& field.getName().equalsIgnoreCase(column)) {
				field.setAccessible(true);
				return field;
			}
		}
		return null;
	}

	/**
	 * Converts by the field's declared type; a field of any other type is left unset.
	 */
	private void setField(Object object, Field field, Cursor cursor, int index) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class) {
			field.set(object, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(object, cursor.getLong(index));
		} else if (type == double.class || type == Double.class) {
			field.set(object, cursor.getDouble(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(object, cursor.getInt(index) != 0);
		} else if (type == String.class) {
			field.set(object, cursor.getString(index));
		}
	}

}
