/*
 * Holds one post's text and image address. An empty image string means the post has no picture.
 */
package ru.com.gartelix.com.upt;

public class Elements {
    String text;
    String img;

    Elements(String _describe, String _image) {
        text     = _describe;
        img      = _image;
    }
}
