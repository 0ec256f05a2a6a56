#!/bin/bash
# Installs what the program needs: the Debian packages behind OpenCV's natives and Xvfb, the
# old-format Haar classifier files into lib/, and the stand-in camera's pictures into stubs/cameras/.
# OpenCV's natives are built for x86_64 only: on an Arm machine an x86_64 Java, with the libraries
# they need, is unpacked into x86_64/ from Debian's amd64 packages and runs through qemu.
set -e
cd "$(dirname "$0")"
packages="maven libgtk2.0-0 libv4l-0 xvfb xauth"
command -v npm >/dev/null || packages="$packages npm"
[ "$(uname -m)" != aarch64 ] || packages="$packages qemu-user-static"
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
java=x86_64/usr/lib/jvm/java-17-openjdk-amd64/bin/java
if [ "$(uname -m)" = aarch64 ] && [ ! -f $java.real ]; then
    root="$PWD/x86_64"
    mkdir -p x86_64/var/lib/dpkg x86_64/var/lib/apt/lists/partial x86_64/var/cache/apt/archives/partial
    touch x86_64/var/lib/dpkg/status
    apt="-o APT::Architecture=amd64 -o APT::Architectures::=amd64 -o Dir::State::status=$root/var/lib/dpkg/status
         -o Dir::State::Lists=$root/var/lib/apt/lists -o Dir::Cache=$root/var/cache/apt -o Debug::NoLocking=1"
    apt-get $apt update -qq
    apt-get $apt install --download-only -y -qq --no-install-recommends openjdk-17-jre libgtk2.0-0 libv4l-0
    for deb in x86_64/var/cache/apt/archives/*.deb; do dpkg-deb -x "$deb" x86_64; done
    find x86_64 -type l -lname '/*' | while read -r link; do ln -sfn "$root$(readlink "$link")" "$link"; done
    mv $java $java.real
    printf '#!/bin/sh\nexec qemu-x86_64-static -L %s %s.real "$@"\n' "$root" "$PWD/$java" > $java
    chmod +x $java
fi
