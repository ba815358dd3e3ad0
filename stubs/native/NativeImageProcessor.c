/* Stand-in for the photofilters native library: only loaded; the filters work in Java (stubs/main/java). */
int native_image_processor_loaded = 1;
