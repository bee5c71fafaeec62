/*
 * Subclasses FileProvider without changes, inheriting all of its behaviour.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.support;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
