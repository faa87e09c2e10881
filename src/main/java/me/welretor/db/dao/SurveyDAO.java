/*
 * Builds raw SQL over the surveys and survey_reference tables and returns the cursors from the
 * database given to the constructor. Each query turns the projection into a column list with
 * DAOUtils and selects DISTINCT rows. The sortOrder string is appended to the SQL unchanged. Ids
 * taken from the URI are passed as bind arguments.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SurveyDAO {
	
	SQLiteDatabase mDb;

	SurveyDAO( SQLiteDatabase db )
	{
		mDb = db;
	}
	
	protected Cursor getSurveyReference(String[] projection)
	{
		String columns = DAOUtils.getColumsfromProj(projection);
		
		String sql = "SELECT DISTINCT "+ columns +" FROM survey_reference";
		String[] sqlArgs = null;
		
		return mDb.rawQuery(sql, sqlArgs);
	}

	/**
	 * Global surveys are those with a survey_reference row whose item_id is NULL, meaning the
	 * survey is not tied to any item.
	 */
	protected Cursor getGlobalSurveys( String[] projection, String sortOrder ) 
	{
		String columns = DAOUtils.getColumsfromProj(projection);
		
		String sql = "SELECT DISTINCT "+ columns +" FROM surveys INNER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id WHERE survey_reference.item_id IS NULL ORDER BY "+ sortOrder;
		String[] sqlArgs = null;
		
		return mDb.rawQuery(sql, sqlArgs);
	}

	/**
	 * The path needs an "item" segment followed by the item id, and a comma-separated list of
	 * survey ids as its last segment. If "item" is the last segment, get(i+1) throws. For
	 * .../item/42/3,7 the IN list gets one placeholder per id and the bind args become [3, 7, 42],
	 * an order that must match the placeholders.
	 */
	protected Cursor getSurveyList( Uri uri, String[] projection, String sortOrder ) 
	{
		String surveyItemId = null;
		
		List<String> pathSeg = uri.getPathSegments();
		for ( int i=0; i < pathSeg.size(); i++ ) { if ( pathSeg.get(i).equals("item") ) {
			surveyItemId = pathSeg.get( i+1 );
			break;
		} }

		String surveyIdsStr = uri.getLastPathSegment();
		String[] surveyIds = surveyIdsStr.split(",");
		
		String selection = "surveys.survey_id IN ("+ DAOUtils.makePlaceholders( surveyIds.length )+") AND survey_reference.item_id = ? ";
		
		String columns = DAOUtils.getColumsfromProj(projection);
		
		String sql = "SELECT distinct "+ columns +" FROM surveys INNER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id where "+ selection + " order by "+ sortOrder;
		String[] sqlArgs = ArrayUtils.add(surveyIds, surveyItemId);
		
		return mDb.rawQuery(sql, sqlArgs);
	}

	protected Cursor getSurveysForItemId( Uri uri, String[] projection, String sortOrder ) 
	{
		String columns = DAOUtils.getColumsfromProj(projection);
		String itemId = uri.getLastPathSegment();
		
		String sql = "SELECT DISTINCT "+ columns +" FROM surveys INNER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id WHERE survey_reference.item_id = ? ORDER BY "+ sortOrder;
		String[] sqlArgs = new String[]{ itemId };
		
		return mDb.rawQuery(sql, sqlArgs);
	}

	/**
	 * Because of the inner join, a survey with no survey_reference row is not found.
	 */
	protected Cursor getSurveyById(Uri uri, String[] projection)
	{
		String columns = DAOUtils.getColumsfromProj(projection);
		String surveyId = uri.getLastPathSegment();
		String selection = "surveys.survey_id = ?";
		
		String sql = "SELECT distinct "+ columns +" FROM surveys INNER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id where "+ selection;
		String[] sqlArgs = new String[]{ surveyId };
		
		return mDb.rawQuery(sql, sqlArgs);
	}
}
