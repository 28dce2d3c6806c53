// Stand-in for the image picker's picked image (the app only declares a list of them).
package com.nguyenhoanglam.imagepicker.model;

public class Image {
}
