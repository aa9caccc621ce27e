// Part of the vCenter stand-in (see main.go): the shim in front of /sdk that lets vijava 5.1 read the simulator's
// replies. The simulator answers in vim25 6.x whatever SOAPAction the client sends; vijava 5.1 rejects any element or
// xsi:type its classes lack, any enum value its enums lack, and mis-reads a MOR whose xsi:type precedes its type.
// So each reply is walked along vijava's own types (listed from its jar by VimTypes.java) and the unknown parts dropped.
package main

import (
	"bytes"
	"encoding/xml"
	"fmt"
	"io"
	"net/http"
	"net/http/httptest"
	"os"
	"sort"
	"strings"
)

type vimType struct {
	fields map[string]string // element name -> type (element type for arrays)
	enum   map[string]bool   // constants of an enum
}

type shim struct {
	types map[string]*vimType
	ops   map[string]string // operation -> type of its returnval
	next  http.Handler
}

// newShim reads the types file: "T <class> <field>:<type>...", "E <enum> <constant>...", "M <operation> <type>".
func newShim(file string, next http.Handler) http.Handler {
	data, err := os.ReadFile(file)
	check(err)
	s := &shim{types: map[string]*vimType{}, ops: map[string]string{}, next: next}
	for _, line := range strings.Split(string(data), "\n") {
		f := strings.Fields(line)
		switch {
		case len(f) < 2:
		case f[0] == "T":
			t := &vimType{fields: map[string]string{}}
			for _, field := range f[2:] {
				i := strings.IndexByte(field, ':')
				t.fields[strings.TrimPrefix(field[:i], "_")] = strings.TrimSuffix(field[i+1:], "[]")
			}
			s.types[f[1]] = t
		case f[0] == "E":
			t := &vimType{enum: map[string]bool{}}
			for _, c := range f[2:] {
				t.enum[c] = true
			}
			s.types[f[1]] = t
		case f[0] == "M" && len(f) == 3:
			s.ops[f[1]] = strings.TrimSuffix(f[2], "[]")
		}
	}
	return s
}

func (s *shim) ServeHTTP(w http.ResponseWriter, r *http.Request) {
	if r.Method != http.MethodPost || !strings.HasPrefix(r.URL.Path, "/sdk") {
		s.next.ServeHTTP(w, r)
		return
	}
	rec := httptest.NewRecorder()
	s.next.ServeHTTP(rec, r)
	body := rec.Body.Bytes()
	if doc, err := parse(body); err == nil {
		s.reply(doc)
		var out bytes.Buffer
		out.WriteString(xml.Header)
		doc.write(&out)
		body = out.Bytes()
	}
	for k, v := range rec.Header() {
		w.Header()[k] = v
	}
	w.Header().Set("Content-Length", fmt.Sprint(len(body)))
	w.WriteHeader(rec.Code)
	w.Write(body)
}

// reply filters Envelope/Body/<Op>Response/returnval, or the detail of a Fault.
func (s *shim) reply(doc *node) {
	for _, env := range doc.kids {
		for _, body := range env.kids {
			for _, res := range body.kids {
				if res.name.Local == "Fault" {
					for _, detail := range res.kids {
						if detail.name.Local == "detail" {
							detail.kids = s.filter(detail.kids, func(*node) string { return "" })
						}
					}
				} else if typ, ok := s.ops[strings.TrimSuffix(res.name.Local, "Response")]; ok {
					res.kids = s.filter(res.kids, func(*node) string { return typ })
				}
			}
		}
	}
}

func (s *shim) filter(kids []*node, typeOf func(*node) string) []*node {
	var keep []*node
	for _, kid := range kids {
		if typ := typeOf(kid); typ != "-" && s.fix(kid, typ) {
			keep = append(keep, kid)
		}
	}
	return keep
}

// fix makes n, declared of type typ, readable as vijava's type; false if n must go.
func (s *shim) fix(n *node, typ string) bool {
	plain := func(i int) bool { return n.attr[i].Name.Local == "type" && n.attr[i].Name.Space == "" }
	sort.SliceStable(n.attr, func(i, j int) bool { return plain(i) && !plain(j) })
	for i, a := range n.attr {
		if a.Name.Local != "type" || a.Name.Space == "" || strings.HasPrefix(a.Value, "xsd:") { // xsi:type, any prefix
			continue
		}
		if s.types[a.Value] != nil {
			typ = a.Value
		} else if s.types[typ] != nil && s.types[typ].fields != nil {
			n.attr = append(n.attr[:i], n.attr[i+1:]...)
		} else {
			return false
		}
		break
	}
	t := s.types[typ]
	switch {
	case t == nil:
		return true
	case t.enum != nil:
		return t.enum[strings.TrimSpace(n.text)]
	}
	n.kids = s.filter(n.kids, func(kid *node) string {
		if ft, ok := t.fields[kid.name.Local]; ok {
			return ft
		}
		return "-"
	})
	return true
}

// node is an XML element with its namespace prefixes kept as written.
type node struct {
	name xml.Name
	attr []xml.Attr
	kids []*node
	text string
}

func parse(data []byte) (*node, error) {
	d := xml.NewDecoder(bytes.NewReader(data))
	stack := []*node{{}}
	for {
		tok, err := d.RawToken()
		if err == io.EOF {
			return stack[0], nil
		} else if err != nil {
			return nil, err
		}
		top := stack[len(stack)-1]
		switch t := tok.(type) {
		case xml.StartElement:
			n := &node{name: t.Name, attr: t.Copy().Attr}
			top.kids = append(top.kids, n)
			stack = append(stack, n)
		case xml.EndElement:
			stack = stack[:len(stack)-1]
		case xml.CharData:
			top.text += string(t)
		}
	}
}

func qname(n xml.Name) string {
	if n.Space == "" {
		return n.Local
	}
	return n.Space + ":" + n.Local
}

func (n *node) write(w *bytes.Buffer) {
	for _, kid := range n.kids {
		w.WriteString("<" + qname(kid.name))
		for _, a := range kid.attr {
			w.WriteString(" " + qname(a.Name) + `="`)
			xml.EscapeText(w, []byte(a.Value))
			w.WriteString(`"`)
		}
		w.WriteString(">")
		if len(kid.kids) == 0 {
			xml.EscapeText(w, []byte(kid.text))
		}
		kid.write(w)
		w.WriteString("</" + qname(kid.name) + ">")
	}
}
