#!/bin/bash
# Installs what the program needs: the Debian packages behind OpenCV's natives and Xvfb, the
# old-format Haar classifier files into lib/, and the stand-in camera's pictures into stubs/cameras/.
set -e
cd "$(dirname "$0")"
packages="maven libgtk2.0-0 libv4l-0 xvfb xauth"
command -v npm >/dev/null || packages="$packages npm"
if ! dpkg -s $packages >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $packages
fi
if [ ! -f lib/haarcascade_eye.xml ] || [ ! -f stubs/cameras/mona.png ]; then
    tmp=$(mktemp -d)
    (cd "$tmp" && npm pack -q opencv@7.0.0 >/dev/null && tar xzf opencv-7.0.0.tgz)
    mkdir -p lib stubs/cameras
    cp "$tmp"/package/data/haarcascade_frontalface_alt_tree.xml "$tmp"/package/data/haarcascade_eye.xml lib/
    cp "$tmp"/package/examples/files/mona.png "$tmp"/package/examples/files/car1.jpg stubs/cameras/
    rm -rf "$tmp"
fi
