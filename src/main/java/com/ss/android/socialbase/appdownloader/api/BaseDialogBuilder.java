package com.ss.android.socialbase.appdownloader.api;

/**
 * Base of the dialog builders a host may supply.
 */
public abstract class BaseDialogBuilder implements DialogBuilderApi {
}
