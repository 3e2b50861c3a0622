package com.lantazo.ring;

/**
 * Adds nothing; all behaviour comes from app.storage.ManageStorageActivity.
 */
public class ManageStorageActivity extends app.storage.ManageStorageActivity {
}
