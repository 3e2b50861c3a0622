package com.lantazo.ring;

/**
 * Adds nothing; all behaviour comes from app.common.storage.ManageStorageActivity.
 */
public class ManageStorageActivity extends app.common.storage.ManageStorageActivity {
}
