/*
 * Plain mutable holder for an advertised app's details. Each setter stores its value as given,
 * with no checks, and the matching getter returns it; every field starts null until set.
 */
package com.lantazo.adSdk.model;

/**
 * The advertised app of an app-install ad: its store id, name, title, short description,
 * company and icon URL.
 */
public class AppInfo
{
    private String appId;
    private String appName;
    private String title;
    private String shortDescription;
    private String companyName;
    /**
     * Holds the icon's URL as text, not a loaded image.
     */
    private String appIcon;

    public String getAppId()
    {
        return appId;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getTitle()
    {
        return title;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public String getAppIcon()
    {
        return appIcon;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setShortDescription(String shortDescription)
    {
        this.shortDescription = shortDescription;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    public void setAppIcon(String appIcon)
    {
        this.appIcon = appIcon;
    }
}
