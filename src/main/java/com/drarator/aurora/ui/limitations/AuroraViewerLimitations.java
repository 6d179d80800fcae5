/*
 * Plain mutable holder for one set of viewer limits, passed between the admin tool, the file
 * conduit and the limiter, with no validation of its values.
 */
package com.drarator.aurora.ui.limitations;

import java.util.Date;

public class AuroraViewerLimitations 
	{
	/**
	 * Null until set; the int limits default to zero.
	 */
	private Date _expirationDate;
	private int _maxUses;
	private int _numUses;
	private int _maxFileSize;
	private int _activityLimit;
	
	public Date getExpirationDate()
		{
		return this._expirationDate;
		}
	public void setExpirationDate (Date expirationDate)
		{
		this._expirationDate = expirationDate;
		}
	public int getMaxUses()
		{
		return this._maxUses;
		}
	public void setMaxUses (int maxUses)
		{
		this._maxUses = maxUses;
		}
	public int getNumUses()
		{
		return this._numUses;
		}
	public void setNumUses (int numUses)
		{
		this._numUses = numUses;
		}
	public int getMaxFileSize()
		{
		return this._maxFileSize;
		}
	public void setMaxFileSize (int maxFileSize)
		{
		this._maxFileSize = maxFileSize;
		}
	public int getActivityLimit()
		{
		return this._activityLimit;
		}
	public void setActivityLimit (int activityLimit)
		{
		this._activityLimit = activityLimit;
		}
	}
