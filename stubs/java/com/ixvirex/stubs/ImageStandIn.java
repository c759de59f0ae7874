/*
 * Stand-in for the image server behind the urls that CoreService's bitmap calls fetch: the cloud
 * stand-in's route /images/<width>x<height>.png renders a PNG of that size for the run (one solid
 * colour), so no image file ships. It is no part of the SDK.
 */
package com.ixvirex.stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class ImageStandIn {
    public static final String PATH = "/images/";

    public static void addTo(StandInServer server) {
        server.route(PATH, (method, path, headers, body) -> {
            String[] size = path.substring(PATH.length()).replace(".png", "").split("x");
            BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                    BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, Color.ORANGE.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new StandInServer.Answer(200, null).binary(png.toByteArray()).header("Content-Type", "image/png");
        });
    }
}
